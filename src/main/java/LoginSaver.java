/*
 * Saves login details and a data blob to a record store on its own thread, one record per value
 * under ids 1 to 7, and keeps any failure for getError to return after the thread ends.
 */
import javax.microedition.rms.RecordStore;

final class LoginSaver extends Thread {
    private String storeName;
    private String url;
    String userName;
    String password;
    String status;
    String session;
    String token;
    byte[] data;
    private Exception error;

    public LoginSaver(String storeName, String url, String userName, String password, String status, String session, String token, byte[] data) {
        this.storeName = storeName;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.status = status;
        this.session = session;
        this.token = token;
        this.data = data;
    }

    public final void run() {
        // A status of "0" skips saving entirely, and no store is opened.
        if ("0".equals(status)) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            // Gives other threads a turn between groups of record writes.
            Thread.yield();
            RecordUtil.writeString(store, 1, url);
            RecordUtil.writeString(store, 2, userName);
            RecordUtil.writeString(store, 3, password);
            RecordUtil.writeString(store, 4, status);
            RecordUtil.writeString(store, 5, session);
            RecordUtil.writeString(store, 6, token);
            Thread.yield();
            RecordUtil.writeBytes(store, 7, data);
            // Drops the reference to the bytes once they are written.
            data = null;
        } catch (Exception e) {
            this.error = e;
        } finally {
            // Runs after both success and failure, so the store is closed in either case.
            GameCanvas.closeStore(store);
        }
    }

    public final Exception getError() {
        return error;
    }
}
