/*
 * Drives the whole MIDlet through Phone: each test starts a fresh instance, presses keys and soft
 * commands, and checks the current screen object, its rendered text and the FreeCellCanvas's game
 * and scores fields. On menus 5 selects the highlighted item, and 8 and 2 move the highlight down
 * and up with wrap-around. screen() lists the title and then each item, which is why many expected
 * texts begin with null. The game's own menus keep their last highlight between openings, and
 * several key sequences depend on that.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The game's jobs, played as a user plays them: the MIDlet in MicroEmulator, keys and commands.
 */
public class GameJobsTest {
    private Phone phone;

    @Before
    public void startTheMidlet() throws Exception {
        phone = Phone.start("http://localhost:1/", false);
    }

    /**
     * Start on the start screen: the game's own menu.
     */
    private FreeCellCanvas openGame() throws Exception {
        // Key 5 on the start screen picks its first item, Start, which restarts the game through
        // the wrapper and leaves the game canvas current.
        phone.key('5');
        return (FreeCellCanvas) phone.current();
    }

    /**
     * Select Game with this number typed in (null types nothing).
     */
    private FreeCellCanvas selectGame(String number) throws Exception {
        FreeCellCanvas canvas = openGame();
        // Down once and select: the second item, Select Game, opens a GameNumberForm whose first
        // item is the number field.
        phone.keys("85");
        if (number != null) ((TextField) ((GameNumberForm) phone.current()).get(0)).setString(number);
        phone.command("OK");
        assertSame(canvas, phone.current());
        assertEquals(1, canvas.getState());
        return canvas;
    }

    /**
     * Compares with a fresh Solitaire dealt from the same seed: seed, column sizes and every card
     * of the 8 columns; free cells and foundations are not compared.
     */
    private static void assertDealOf(long seed, Solitaire game) {
        Solitaire expected = new Solitaire();
        expected.deal(seed);
        assertEquals(seed, game.seed);
        for (int i = 0; i < 8; i++) {
            assertEquals(expected.columnSizes[i], game.columnSizes[i]);
            for (int k = 0; k < expected.columnSizes[i]; k++) {
                assertEquals(expected.columns[i][k], game.columns[i][k]);
            }
        }
    }

    @Test
    public void startsOnTheStartScreen() throws Exception {
        assertTrue(phone.current() instanceof MenuCanvas);
        // With no saved login the start screen shows Unregistered, and its title comes first.
        assertTrue(phone.waitFor("Unregistered").startsWith("Game Menu\n"));
    }

    @Test
    public void startOpensTheGamesOwnMenu() throws Exception {
        assertEquals(0, openGame().getState());
        assertEquals("null\nFreeCell\nStart\nSelect Game\nStats\nHelp\nAbout\nExit\n", phone.screen());
    }

    @Test
    public void startDealsARandomGame() throws Exception {
        FreeCellCanvas canvas = openGame();
        phone.key('5');
        assertEquals(1, canvas.getState());
        assertDealOf(canvas.game.seed, canvas.game);
        long first = canvas.game.seed;
        // Menu, down twice to Exit to Main and Yes leaves the game; 5 on the game's menu, still on
        // Start, deals again and must pick a different seed.
        phone.command("Menu");
        phone.keys("885");
        phone.command("Yes");
        phone.key('5');
        assertTrue(first != canvas.game.seed);
    }

    @Test
    public void selectGameDealsItsNumberAndAnEmptyFieldGameZero() throws Exception {
        // After leaving, OK is pressed on the number form without typing, and that deals game 0.
        assertDealOf(123, selectGame("123").game);
        phone.command("Menu");
        phone.keys("885");
        phone.command("Yes");
        // The main menu still has Select Game selected.
        phone.key('5');
        phone.command("OK");
        assertDealOf(0, ((FreeCellCanvas) phone.current()).game);
    }

    @Test
    public void playsByKeysAndTaps() throws Exception {
        Solitaire game = selectGame("7").game;
        int top = game.topCard(0);
        // After 8 and *, column 0's top card sits in free cell 0; Undo returns it to the column.
        phone.keys("8*");
        assertEquals(top, game.freeCells[0]);
        phone.command("Undo");
        assertEquals(-1, game.freeCells[0]);
        assertEquals(top, game.topCard(0));
        // Key 5 selects the card, then 2 and 5 choose the free cell as the target.
        phone.key('5');
        assertEquals(top, game.selection[0]);
        phone.keys("25");
        assertEquals(top, game.freeCells[0]);
        // 0 sets a hint card and # clears it back to -1.
        phone.key('0');
        assertEquals(top, game.hintCard);
        phone.key('#');
        assertEquals(-1, game.hintCard);
        // Column 1's top card is 7 cards down at x 22..40; free cell 1 is at x 22..40 in the top row.
        int second = game.topCard(1);
        // The first tap selects that card and the second drops it into free cell 1.
        phone.tap(30, 110);
        assertEquals(second, game.selection[0]);
        phone.tap(30, 10);
        assertEquals(second, game.freeCells[1]);
    }

    @Test
    public void aMissingCardImageShowsTheErrorAndExitStays() throws Exception {
        // The card image is moved off the classpath for this test only and put back in finally, so
        // later tests load it again.
        File image = new File("target/classes/52.png"), hidden = new File("target/52.png");
        assertTrue(image.renameTo(hidden));
        try {
            openGame();
            phone.key('5');
            // Dealing needs the image, so key 5 shows the load error instead of the table; Exit
            // from there still reaches the GameCanvas.
            assertEquals("null\nError loading image :\n52.png\n", phone.screen());
            phone.command("Exit");
            assertTrue(phone.current() instanceof GameCanvas);
        } finally {
            hidden.renameTo(image);
        }
    }

    @Test
    public void gameMenuPromptsAndResumes() throws Exception {
        FreeCellCanvas canvas = selectGame("42");
        phone.command("Menu");
        assertEquals(14, canvas.getState());
        assertTrue(phone.screen().endsWith("Game Number\nRestart Game\nExit to Main\nResume\n"));
        phone.key('5');
        // Game Number shows the current deal's number; 5 again returns to play.
        assertTrue(phone.screen().endsWith("\n42\n"));
        phone.key('5');
        assertEquals(1, canvas.getState());
        phone.command("Menu");
        phone.keys("85");
        assertTrue(phone.screen().endsWith("Restart game?\n"));
        phone.command("No");
        assertEquals(1, canvas.getState());
        phone.key('*');
        phone.command("Menu");
        // The game menu kept Restart Game highlighted, so 5 picks it again; later 885 moves from
        // it to Resume and 25 moves up to Exit to Main.
        phone.key('5');
        phone.command("Yes");
        assertDealOf(42, canvas.game);
        // The abandoned deal counted as a loss, so currentStreak is -1; leaving through Exit to
        // Main below makes it -2.
        assertEquals(-1, canvas.scores.currentStreak);
        phone.command("Menu");
        phone.keys("885");
        assertEquals(1, canvas.getState());
        phone.command("Menu");
        phone.keys("25");
        assertTrue(phone.screen().endsWith("Game will be lost!\nAre you sure?\n"));
        phone.command("No");
        assertEquals(1, canvas.getState());
        phone.command("Menu");
        phone.key('5');
        phone.command("Yes");
        assertEquals(0, canvas.getState());
        assertEquals(-2, canvas.scores.currentStreak);
    }

    @Test
    public void aWonGameSaysWellDoneAndCounts() throws Exception {
        FreeCellCanvas canvas = selectGame("1");
        // lay leaves one card on the table and the foundation fields are set so that moving it
        // wins; 8 and # make that move.
        RulesTest.lay(canvas.game, new int[][] {{4}});
        canvas.game.foundations[0] = 8;
        canvas.game.foundations[1] = 5;
        canvas.game.foundations[2] = 6;
        canvas.game.foundations[3] = 7;
        phone.keys("8#");
        assertEquals("null\nWell Done!\n", phone.screen());
        assertEquals(1, canvas.scores.gamesWon);
    }

    @Test
    public void aStuckGameAsksToTryAgain() throws Exception {
        FreeCellCanvas canvas = selectGame("1");
        // Only the even suits, no aces: nothing fits anywhere.
        RulesTest.lay(canvas.game, new int[][] {{8}, {10}, {12}, {14}, {16}, {18}, {20}, {22}});
        canvas.game.freeCells = new int[] {24, 26, 28, 30};
        // Key 6 on a board with no legal move brings the prompt, and Yes redeals the same seed 1.
        phone.key('6');
        assertTrue(phone.screen().endsWith("No more moves!\nTry again?\n"));
        phone.command("Yes");
        assertEquals(1, canvas.getState());
        assertDealOf(1, canvas.game);
    }

    @Test
    public void aSequencedBoardPlaysItself() throws Exception {
        FreeCellCanvas canvas = selectGame("1");
        int[][] suits = new int[4][13];
        for (int s = 0; s < 4; s++) {
            for (int k = 0; k < 13; k++) {
                // Column s holds 4k+4+s for k from 0 to 11, followed by s; e.g. column 0 is 4, 8,
                // ..., 48, 0. Key 6 must then play the whole board out.
                suits[s][k] = (k < 12) ? 4 * k + 4 + s : s;
            }
        }
        RulesTest.lay(canvas.game, suits);
        phone.key('6');
        phone.waitFor("Well Done!");
        assertTrue(canvas.game.isWon());
        assertEquals(1, canvas.scores.gamesWon);
    }

    @Test
    public void statsShowAndReset() throws Exception {
        FreeCellCanvas canvas = openGame();
        // Three starts, one win and two losses give Lost 3 - 1 = 2, 1 of 3 won shown as 33 %,
        // streaks 1 and 2, and a current streak of -2 shown as 2 losses.
        canvas.scores.recordStart();
        canvas.scores.recordStart();
        canvas.scores.recordStart();
        canvas.scores.recordWin();
        canvas.scores.recordLoss();
        canvas.scores.recordLoss();
        phone.keys("885");
        assertEquals("null\nStats\nWon : 1\nLost : 2\n33 %\nWin Streak : 1\nLose Streak : 2\nCurrent : 2 losses\n", phone.screen());
        phone.command("Reset");
        assertTrue(phone.screen().endsWith("Erase all stats?\n"));
        phone.command("Yes");
        assertEquals("null\nStats\nWon : 0\nLost : 0\n0 %\nWin Streak : 0\nLose Streak : 0\nCurrent : -\n", phone.screen());
    }

    @Test
    public void helpAndAboutShowAndGoBack() throws Exception {
        FreeCellCanvas canvas = openGame();
        // Up three times from Start wraps past Exit and About to Help; Back returns to the same
        // canvas in its menu state, and 85 then moves from Help to About.
        phone.keys("2225");
        assertTrue(phone.screen().startsWith("FreeCell Help\nnull: Goal:"));
        phone.command("Back");
        assertSame(canvas, phone.current());
        assertEquals(0, canvas.getState());
        phone.keys("85");
        assertEquals("null\nFreeCell\n(c) Sample Games\n", phone.screen());
        phone.command("Back");
        assertEquals(0, canvas.getState());
    }

    @Test
    public void exitLeadsToTheExitScreenThenBackOrOut() throws Exception {
        openGame();
        // Exit from the game's menu shows the exit screen in GameCanvas; Goto Game goes back to a
        // new start screen.
        phone.command("Exit");
        assertEquals("Game Menu\nnull: " + UiStrings.gotoGameHint + "\n", phone.screen());
        phone.command("Goto Game");
        assertTrue(phone.current() instanceof MenuCanvas);
        openGame();
        // Up once from Start wraps to Exit; the second Exit, on the exit screen's form, calls
        // exitApp and the MIDlet stops.
        phone.keys("25");
        phone.waitFor(UiStrings.gotoGameHint);
        phone.command("Exit");
        assertFalse(phone.running());
    }

    @Test
    public void exitOnTheStartScreenEndsTheMidlet() throws Exception {
        // Down five times reaches the sixth item, whose cmd:exit hint ends the MIDlet.
        phone.keys("888885");
        assertFalse(phone.running());
    }
}
