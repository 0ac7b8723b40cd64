/*
 * Runs the game behind a start screen and an exit screen shown through GameCanvas. The first
 * startApp shows the start screen, and later calls reach FreeCell.startApp only while the static
 * running flag is false. restart clears running, re-initialises FreeCell and starts it, turning
 * any failure into an Error.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends FreeCell{
	public static void checkLicense(MIDlet midlet) {	
		if (midlet instanceof WRAPPER) {
			WRAPPER gamemidlet = (WRAPPER)midlet;
			running = true;
			GameCanvas canvas = new GameCanvas(midlet);
			canvas.setGameId("YOUR_APP_ID");
			canvas.setWrapper(gamemidlet);
			canvas.showExitScreen();
		}
		else midlet.notifyDestroyed();
	}
	
	public final void exitApp() {
		running = false;
		notifyDestroyed();
	}
	public void startApp() {
		if (started) {
			if (!running)
				try {super.startApp(); return;} catch (Exception e) {
					return;
				}
		}
		else {
			running = true;
			started = true;

			GameCanvas canvas = new GameCanvas(this);
			canvas.setGameId("YOUR_APP_ID");
			canvas.setWrapper(this);
			canvas.showStartScreen();
		}
	}
	public final void restart() {
		running = false;
		try {
			super.initialize();
		} catch (Exception e) {
			throw new Error(e.toString());
		}
		try {
			startApp();
		}
		catch (Exception e) {
			throw new Error(e.getMessage());
		}		
	}
	
	private static boolean running;
	private boolean started;
}
