/*
 * Unit tests of Solitaire's rules and of Stats, run without the emulator. lay and board write a
 * dealt game's fields directly to set up a position. Each test then drives the game through
 * select, dropSelection, moveToFoundation and undo, with sourceIndex as the cursor, and checks the
 * columns, free cells and foundations. As these tests use it, a sourceIndex i below 4 points at
 * free cell i and 8 + c at column c.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the game's jobs rest on: Solitaire's dealing, moves, undo and end checks, and Stats.
 * Cards: suit = card % 4; 0-3 aces, 4-7 kings, 8-11 queens ... 48-51 twos.
 */
public class RulesTest {
    /**
     * Lays out a position: columns as given, free cells and foundations empty.
     */
    static void lay(Solitaire game, int[][] columns) {
        // Every one of the eight columns gets a size, so columns not given become empty; cards
        // beyond a column's size are left as they were and are not part of the position. -1 marks
        // an empty free cell or foundation.
        for (int i = 0; i < 8; i++) {
            game.columnSizes[i] = (i < columns.length) ? columns[i].length : 0;
            // The i < columns.length check comes first so columns[i] is never read past the rows
            // given.
            for (int k = 0; i < columns.length && k < columns[i].length; k++) {
                game.columns[i][k] = columns[i][k];
            }
        }
        for (int i = 0; i < 4; i++) {
            game.freeCells[i] = -1;
            game.foundations[i] = -1;
        }
    }

    /**
     * A dealt game laid out with these columns and free cells, cursor on column 0.
     */
    private static Solitaire board(int[][] columns, int[] freeCells) {
        Solitaire game = new Solitaire();
        // The position starts from a dealt game, so any state that lay does not touch is whatever
        // dealing left.
        game.deal(0);
        lay(game, columns);
        // freeCells may be shorter than four; the remaining cells stay empty as lay left them.
        for (int i = 0; i < freeCells.length; i++) {
            game.freeCells[i] = freeCells[i];
        }
        game.sourceIndex = 8;
        return game;
    }

    @Test
    public void dealingLaysOutAllCardsTheSameForTheSameNumber() {
        Solitaire game = new Solitaire();
        // The numbers 1000000005 and -5 must give the same deal, and the first must be stored as
        // seed 5. The first four columns get seven cards and the others six, 4 × 7 + 4 × 6 = 52.
        // seen rejects any card dealt twice, so every card appears exactly once.
        game.deal(1000000005L);
        Solitaire same = new Solitaire();
        same.deal(-5);
        boolean[] seen = new boolean[52];
        for (int i = 0; i < 8; i++) {
            assertEquals(i < 4 ? 7 : 6, game.columnSizes[i]);
            for (int k = 0; k < game.columnSizes[i]; k++) {
                assertFalse(seen[game.columns[i][k]]);
                seen[game.columns[i][k]] = true;
                assertEquals(game.columns[i][k], same.columns[i][k]);
            }
        }
        assertEquals(5, game.seed);
        assertEquals(-1, game.freeCells[0]);
        assertEquals(-1, game.foundations[3]);
    }

    @Test
    public void placingFollowsRankSuitAndColour() {
        Solitaire game = new Solitaire();
        // With the encoding above and true, ace 2 goes where -1 is given but two 48 does not, and
        // two 49 goes on ace 1 of its own suit while two 48 of suit 0 does not. With false, queen
        // 9 of suit 1 goes on king 4 of suit 0, but queen 10 of suit 2 does not, nor jack 13,
        // which skips a rank. Any card goes where -1 is given, and -1 itself is never placeable.
        assertTrue(game.canPlace(-1, 2, true));
        assertFalse(game.canPlace(-1, 48, true));
        assertTrue(game.canPlace(1, 49, true));
        assertFalse(game.canPlace(1, 48, true));
        assertTrue(game.canPlace(4, 9, false));
        assertFalse(game.canPlace(4, 10, false));
        assertFalse(game.canPlace(4, 13, false));
        assertTrue(game.canPlace(-1, 30, false));
        assertFalse(game.canPlace(-1, -1, false));
    }

    @Test
    public void aRunMovesOnlyWithEnoughFreeSpots() {
        // Column 0 ends in the run queen 9, jack 12, which fits on king 6 of column 2 with one
        // free cell to spare.
        Solitaire game = board(new int[][] {{4, 9, 12}, {30}, {6}, {31}, {32}, {33}, {34}, {35}}, new int[] {40, 41, 42});
        // selectionSize sets how many top cards select picks up; the first select takes the run
        // from column 0 and the second, at sourceIndex 10, lays it on column 2.
        game.selectionSize = 2;
        assertTrue(game.select());
        game.sourceIndex = 10;
        assertTrue(game.select());
        assertEquals(3, game.columnSizes[2]);
        assertEquals(12, game.topCard(2));

        // With every free cell and column taken a run of two cannot move.
        game = board(new int[][] {{4, 9, 12}, {30}, {6}, {31}, {32}, {33}, {34}, {35}}, new int[] {40, 41, 42, 43});
        game.selectionSize = 2;
        assertTrue(game.select());
        game.sourceIndex = 10;
        // The drop on column 2 is refused; choosing column 0 again succeeds, and its three cards
        // are still there.
        assertFalse(game.select());
        game.sourceIndex = 8;
        assertTrue(game.select());
        assertEquals(3, game.columnSizes[0]);
    }

    @Test
    public void freeCellsTakeSingleCardsUntilFull() {
        Solitaire game = board(new int[][] {{4, 9}, {30}}, new int[] {40, -1, 41, 42});
        // Without a prior select, dropSelection sends the cursor column's top card, 9, to the one
        // empty free cell and returns that cell, 1. With all four cells full it returns -1, and
        // the column keeps king 4 on top.
        assertEquals(1, game.dropSelection());
        assertEquals(9, game.freeCells[1]);
        assertEquals(-1, game.dropSelection());
        assertEquals(4, game.topCard(0));

        // A held run from several free cells goes back to free cells.
        game = board(new int[][] {{30}}, new int[] {4, 9, -1, -1});
        game.sourceIndex = 0;
        // Selecting free cell 0 (king 4) and then free cell 1 (queen 9) chains them into one held
        // run of two cards; dropping it returns 11 and clears the selection.
        assertTrue(game.select());
        game.sourceIndex = 1;
        assertTrue(game.select());
        assertEquals(2, game.selection.length);
        assertEquals(11, game.dropSelection());
        assertNull(game.selection);
    }

    @Test
    public void foundationsBuildUpBySuitFromColumnsAndFreeCells() {
        Solitaire game = board(new int[][] {{48, 1}}, new int[] {49});
        // The cursor is on column 0, whose top is ace 1; it goes to foundation 0, and the call
        // returns that foundation. Two 49 from free cell 0 then builds on it. Two 48 of suit 0
        // finds no ace of its suit, so the call returns -1.
        assertEquals(0, game.moveToFoundation());
        assertEquals(1, game.foundations[0]);
        game.sourceIndex = 0;
        assertEquals(0, game.moveToFoundation());
        assertEquals(49, game.foundations[0]);
        game.sourceIndex = 8;
        assertEquals(-1, game.moveToFoundation());
    }

    @Test
    public void undoPutsTheLastMoveBackAndTwiceRedoesIt() {
        Solitaire game = board(new int[][] {{30, 9}, {4}}, new int[0]);
        // Queen 9 moves from column 0 onto king 4 in column 1; the first undo puts it back, and a
        // second undo straight after makes the move again.
        assertTrue(game.select());
        game.sourceIndex = 9;
        assertTrue(game.select());
        game.undo();
        assertEquals(9, game.topCard(0));
        assertEquals(4, game.topCard(1));
        game.undo();
        assertEquals(9, game.topCard(1));
        assertEquals(1, game.columnSizes[0]);
    }

    @Test
    public void undoingATwoLeavesItsAceOnTheFoundation() {
        // For suits 0 and 1 the ace and then the two go to foundation 0; undo must return only the
        // two to the column, leaving the ace on the foundation, and a second undo moves the two
        // back up.
        for (int suit = 0; suit < 2; suit++) {
            Solitaire game = board(new int[][] {{48 + suit, suit}}, new int[0]);
            game.moveToFoundation();
            game.moveToFoundation();
            assertEquals(48 + suit, game.foundations[0]);
            game.undo();
            assertEquals(suit, game.foundations[0]);
            assertEquals(48 + suit, game.topCard(0));
            game.undo();
            assertEquals(48 + suit, game.foundations[0]);
        }
    }

    @Test
    public void undoAfterFreeCellPickUpsPutsBackTheRightCards() {
        // King 4 from a free cell goes under the run queen 9, jack 12 in the run's emptied column.
        Solitaire game = board(new int[][] {{9, 12}, {30}}, new int[] {4});
        // Undo must put the king back in free cell 0 and restore column 0 exactly as queen 9 under
        // jack 12.
        game.selectionSize = 2;
        assertTrue(game.select());
        game.sourceIndex = 0;
        assertTrue(game.select());
        assertEquals(3, game.columnSizes[0]);
        game.undo();
        assertEquals(4, game.freeCells[0]);
        assertEquals(2, game.columnSizes[0]);
        assertEquals(9, game.columns[0][0]);
        assertEquals(12, game.topCard(0));

        // A card placed in free cell 2, picked up again and dropped, then the placing undone.
        game = board(new int[][] {{30}}, new int[0]);
        // Seven 30 goes to free cell 2, the third select picks it up again and dropSelection puts
        // it back into cell 2. A single undo then reverses the original placing: the card returns
        // to column 0 and cell 2 is empty.
        assertTrue(game.select());
        game.sourceIndex = 2;
        assertTrue(game.select());
        assertTrue(game.select());
        assertEquals(2, game.dropSelection());
        game.undo();
        assertEquals(30, game.topCard(0));
        assertEquals(-1, game.freeCells[2]);

        // Two free-cell cards chained into one selection and dropped, then undo.
        game = board(new int[][] {{30}}, new int[] {-1, 4, 9});
        // dropSelection first sends 30 to the empty free cell 0; the chained drop from cells 1 and
        // 2 is then undone, and all three cells must hold their cards as before it.
        assertEquals(0, game.dropSelection());
        game.sourceIndex = 1;
        assertTrue(game.select());
        game.sourceIndex = 2;
        assertTrue(game.select());
        assertEquals(11, game.dropSelection());
        game.undo();
        assertEquals(30, game.freeCells[0]);
        assertEquals(4, game.freeCells[1]);
        assertEquals(9, game.freeCells[2]);
    }

    @Test
    public void wonStuckAndSequenced() {
        Solitaire game = board(new int[0][], new int[0]);
        // Four kings, one of each suit, on the foundations count as won; a queen on one of them
        // does not.
        game.foundations = new int[] {4, 5, 6, 7};
        assertTrue(game.isWon());
        game.foundations[2] = 10;
        assertFalse(game.isWon());

        // All cards here are even, so only suits 0 and 2 appear; with four full free cells no card
        // can go on another and the game is stuck. An empty free cell, or jack 13 of suit 1, which
        // fits on queen 8 or 10, means it is not stuck.
        int[][] evenSuits = {{8}, {10}, {12}, {14}, {16}, {18}, {20}, {22}};
        assertTrue(board(evenSuits, new int[] {24, 26, 28, 30}).isStuck());
        assertFalse(board(evenSuits, new int[] {24, 26, 28, -1}).isStuck());
        assertFalse(board(evenSuits, new int[] {24, 26, 28, 13}).isStuck());

        // King, queen, jack, two, falling in rank from bottom to top with gaps, count as
        // sequenced; queen 8 lying on queen 9 does not.
        assertTrue(board(new int[][] {{4, 9, 14, 51}, {30}}, new int[0]).isSequenced());
        assertFalse(board(new int[][] {{4, 9, 8}}, new int[0]).isSequenced());
    }

    @Test
    public void statsCountGamesAndStreaks() {
        Stats stats = new Stats();
        // After a start, two wins and a loss, two games are won, the best winning run is 2 and the
        // current streak is -1, negative for a run of losses. A second loss makes the losing run
        // 2, which loseStreak keeps after the win that sets the current streak back to 1.
        stats.recordStart();
        stats.recordWin();
        stats.recordWin();
        stats.recordLoss();
        assertEquals(2, stats.gamesWon);
        assertEquals(2, stats.winStreak);
        assertEquals(-1, stats.currentStreak);
        stats.recordLoss();
        stats.recordWin();
        assertEquals(1, stats.currentStreak);
        assertEquals(2, stats.loseStreak);
        // reset must zero all five counters; their sum checks them in one assert.
        stats.reset();
        assertEquals(0, stats.gamesPlayed + stats.gamesWon + stats.winStreak + stats.loseStreak + stats.currentStreak);
    }
}
