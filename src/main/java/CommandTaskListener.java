/*
 * Task listener that adds its command to the canvas when the task finishes and shows the canvas
 * error on failure. Start does nothing.
 */
import javax.microedition.lcdui.Command;

final class CommandTaskListener implements TaskListener {
	private final GameCanvas canvas;
	private final Command command;

	public CommandTaskListener(GameCanvas canvas, Command command) {
		this.canvas = canvas;
		this.command = command;
	}

	public final void onDone() {
		canvas.addCommand(command);
	}

	public final void onStart() {
	}

	public final void onError(Exception e) {
		canvas.showError(e);
	}
}
