/**
 * Calls onStarted, execute and onFinished on the listener. An exception from any of them goes to
 * onFailed instead of onFinished. With no listener, exceptions are dropped.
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
                this.listener.onStarted();
            }
            execute();
            if (this.listener != null) {
                this.listener.onFinished();
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onFailed(e);
            }
        }
    }

    protected void execute() {
    }

    public final void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
