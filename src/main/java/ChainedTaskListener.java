/**
 * Wraps another listener so the canvas busy indicator shows on start and hides on done or error.
 * With no next listener, errors go to the canvas's handleError instead.
 */
final class ChainedTaskListener implements TaskListener {
	private final GameCanvas canvas;
	private final TaskListener next;

	public ChainedTaskListener(GameCanvas canvas, TaskListener next) {
		this.canvas = canvas;
		this.next = next;
	}

	public final void onDone() {
		canvas.hideBusy();
		if (next != null) {
			next.onDone();
		}
	}

	public final void onError(Exception e) {
		canvas.hideBusy();
		if (next != null) {
			next.onError(e);
		} else {
			canvas.handleError(e);
		}
	}

	public final void onStart() {
		canvas.showBusy();
		if (next != null) {
			next.onStart();
		}
	}
}
