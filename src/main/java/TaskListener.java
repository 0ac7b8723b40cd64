/**
 * Told by a BackgroundTask when it starts, when it is done and when it fails.
 */
interface TaskListener {
    void onStart();

    void onDone();

    void onError(Exception e);
}
