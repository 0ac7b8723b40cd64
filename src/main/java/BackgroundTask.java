/**
 * Calls onStart, execute and onDone on the listener. An exception from any of them goes to
 * onError instead of onDone. With no listener, exceptions are dropped.
 */
class BackgroundTask implements Runnable {
    protected final GameCanvas owner;
    private TaskListener listener;

    /**
     * Creates a task owned by the given canvas.
     */
    public BackgroundTask(GameCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (this.listener != null) {
                this.listener.onStart();
            }
            execute();
            if (this.listener != null) {
                this.listener.onDone();
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onError(e);
            }
        }
    }

    protected void execute() throws Exception {
    }

    public final void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
