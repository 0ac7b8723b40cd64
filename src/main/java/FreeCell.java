/*
 * Runs the game's MIDlet lifecycle and routes every screen command. initialize must run before
 * startApp, because it creates the commands, the empty 52-slot card image array and the
 * FreeCellCanvas that startApp shows. commandAction dispatches on the command object and, for Yes
 * and No, also on the canvas's numeric state, swapping commands and state together and then
 * repainting. The help and setup forms are shown over the canvas and return to it through Back or
 * OK, while Exit goes through WRAPPER.checkLicense.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FreeCell extends MIDlet implements CommandListener {
    public Command exitCommand, menuCommand, yesCommand, noCommand, 
    resetCommand, backCommand, undoCommand;
    private Command okCommand;
    private Image[] cardImages;
    private FreeCellCanvas gameCanvas;
    String errorText;
    private String helpText;
    private Display display;
    private GameNumberForm setupScreen;
    private Form helpForm;
    
    public final void initialize() {
    
        exitCommand = new Command("Exit", Command.EXIT, 60);
        menuCommand = new Command("Menu", Command.EXIT, 60);
        yesCommand = new Command("Yes", Command.SCREEN, 60);
        noCommand = new Command("No", Command.SCREEN, 60);
        resetCommand = new Command("Reset", Command.SCREEN, 60);
        backCommand = new Command("Back", Command.BACK, 60);
        // Undo alone gets priority 1, and in MIDP a lower priority value marks a more important
        // command, so it ranks ahead of the others at 60 wherever the device orders commands.
        undoCommand = new Command("Undo", Command.SCREEN, 1);
        okCommand = new Command("OK", Command.OK, 60);
        errorText = "";
        helpText = "Goal:\n"+
        "Move all cards in the 4 home cells (upper right) from " +
        "Ace to King of the same suit in each cell\n\n"+
        "Controls:\n2,4,6,8,nav. keys: Move selection around\n5, " +
        "nav. select: Pick/place\n*: If holding cards drop the cards, " +
        "if not move  the selected card into a free cell (upper left)\n"+
        "#: Place card in home cell\n0: Display matches for card\n" +
        "1,3: Scroll up\n7,9: Scroll down\n\nWhenever there's only " +
        "one move left the selection color changes to red\n";
        
        cardImages = new Image[52];
        
        display = Display.getDisplay(this);
        gameCanvas = new FreeCellCanvas(this, cardImages);
    }
    public void startApp() {
        // Each start puts the canvas into state 0 with only Exit attached; Back and several Yes/No
        // paths return to this same state 0 with Exit.
        gameCanvas.setState(0);
        gameCanvas.addCommand(exitCommand);
        gameCanvas.setCommandListener(this);
        display.setCurrent(gameCanvas);
    }
    
    public void pauseApp() { }
    
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        cardImages = null;
    }
    
    public final void quit() {
        
        destroyApp(false);
    	// After teardown, control passes to WRAPPER.checkLicense: a WRAPPER instance gets its exit
    	// screen, and any other MIDlet is destroyed directly.
    	WRAPPER.checkLicense(this);
    }
    
    public void commandAction(Command c, Displayable s) {
                
        if (c == exitCommand) quit();
        else if (c == menuCommand) {
            gameCanvas.showMenu();
            gameCanvas.repaint();
        }
        else if (c == okCommand) {
            display.setCurrent(gameCanvas);
            gameCanvas.removeCommand(okCommand);
            // The number from the setup form seeds a new game; the second argument is true here
            // but false when the Yes branches replay the current seed.
            gameCanvas.setState(1);
            gameCanvas.startNewGame(setupScreen.readNumber(), true);
        }
        else if (c == noCommand) {
            gameCanvas.removeCommand(yesCommand);
            gameCanvas.removeCommand(noCommand);
            
            // Declining a prompt restores the commands and state held before it: states 5 and 10
            // return to play state 1, state 9 returns to state 6 with Reset, and state 8 returns
            // to state 0 with Exit.
            if (gameCanvas.getState() == 5) {
                gameCanvas.setState(1);
                gameCanvas.updateCommands(true);
            }
            else if (gameCanvas.getState() == 9) {
                // from reset prompt
                gameCanvas.addCommand(resetCommand);
                gameCanvas.removeCommand(exitCommand);
                gameCanvas.setState(6);
            }
            else if (gameCanvas.getState() == 10) {
                // from restart game prompt
                gameCanvas.setState(1);
                gameCanvas.updateCommands(true);
            }
            else if (gameCanvas.getState() == 8) {
                // from new game prompt
                gameCanvas.addCommand(exitCommand);
                gameCanvas.setState(0);
            }

            gameCanvas.repaint();
        }
        else if (c == yesCommand) {
            gameCanvas.removeCommand(yesCommand);
            gameCanvas.removeCommand(noCommand);
            
            // Accepting a prompt works as follows: state 5 records a loss and returns to state 0;
            // state 9 clears the scores; state 10 records a loss and replays the same seed; state
            // 8 replays the seed without recording a loss.
            if (gameCanvas.getState() == 5) {
                gameCanvas.updateCommands(false);
                gameCanvas.addCommand(exitCommand);
                gameCanvas.scores.recordLoss();
                gameCanvas.setState(0);
            }
            else if (gameCanvas.getState() == 9) {
                // from reset prompt
                gameCanvas.addCommand(resetCommand);
                gameCanvas.scores.reset();
                gameCanvas.setState(6);
            }
            else if (gameCanvas.getState() == 10) {
                // from restart game prompt
                gameCanvas.scores.recordLoss();
                gameCanvas.setState(1);
                gameCanvas.updateCommands(true);
                gameCanvas.startNewGame(gameCanvas.game.seed, false);
            }
            else if (gameCanvas.getState() == 8) {
                // from new game prompt
                gameCanvas.updateCommands(true);
                gameCanvas.setState(1);
                        gameCanvas.startNewGame(
                                gameCanvas.game.seed, false);
            }
            
            gameCanvas.repaint();
        }
        else if (c == backCommand) {
            gameCanvas.setState(0);
            gameCanvas.removeCommand(backCommand);
            gameCanvas.removeCommand(resetCommand);
            gameCanvas.addCommand(exitCommand);
            display.setCurrent(gameCanvas);
            gameCanvas.repaint();
        }
        else if (c == resetCommand) {
            // reset scores
            gameCanvas.setState(9);
            // Back, Reset and Exit are removed so that only Yes and No remain while state 9 waits
            // for an answer; both answers add Reset back.
            gameCanvas.removeCommand(backCommand);
            gameCanvas.removeCommand(resetCommand);
            gameCanvas.removeCommand(exitCommand);
            gameCanvas.addCommand(yesCommand);
            gameCanvas.addCommand(noCommand);
            gameCanvas.repaint();
	}
        else if (c == undoCommand) {
            gameCanvas.game.undo();
            gameCanvas.repaint();
        }
    }
    
    final void showHelp() {
		// The help form is built once and then reused, but its listener is set again on every
		// call.
		if(helpForm == null){
			helpForm = new Form("FreeCell Help");
			helpForm.append(helpText);
			helpForm.addCommand(backCommand);
		}
		helpForm.setCommandListener(this);
		display.setCurrent(helpForm);
	}
    final void showSetup() {
        if (setupScreen != null) setupScreen = null;
        
        // A new GameNumberForm is built on each call; OK later reads its number through
        // setupScreen, so this field must refer to the form currently shown.
        setupScreen = new GameNumberForm();
        setupScreen.addCommand(okCommand);
        setupScreen.addCommand(backCommand);
        setupScreen.setCommandListener(this);
        display.setCurrent(setupScreen);
        gameCanvas.setState(13);
    }
}
