/**
 * Game statistics, kept in memory. currentStreak above 0 counts wins in a row, below 0 losses in
 * a row; winStreak and loseStreak are the longest of each. Lost games are gamesPlayed - gamesWon.
 */
public final class Stats {
    public int gamesPlayed;
    public int gamesWon;
    public int winStreak;
    public int loseStreak;
    public int currentStreak;

    /**
     * Counts a game played, once for each deal.
     */
    public final void recordStart() {
        gamesPlayed++;
    }

    /**
     * A win after losses restarts the streak at 1; e.g. currentStreak -2 becomes 1, then 2 on the
     * next win, raising winStreak if it was lower.
     */
    public final void recordWin() {
        gamesWon++;
        currentStreak = (currentStreak > 0) ? currentStreak + 1 : 1;
        if (currentStreak > winStreak) {
            winStreak = currentStreak;
        }
    }

    /**
     * Mirrors recordWin: e.g. 3 becomes -1, then -2, and loseStreak keeps the positive length;
     * gamesPlayed is untouched, so recordStart has already counted the game.
     */
    public final void recordLoss() {
        currentStreak = (currentStreak < 0) ? currentStreak - 1 : -1;
        if (-currentStreak > loseStreak) {
            loseStreak = -currentStreak;
        }
    }

    public final void reset() {
        gamesPlayed = 0;
        gamesWon = 0;
        winStreak = 0;
        loseStreak = 0;
        currentStreak = 0;
    }
}
