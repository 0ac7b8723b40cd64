/*
 * Reads back the login that LoginSaver saved, returning just the three values the start screen
 * needs.
 */
import javax.microedition.rms.RecordStore;

/**
 * The login that LoginSaver keeps in its record store: 1 url, 2 user name, 3 password, 4 status,
 * 5 session, 6 token, 7 the answer page.
 */
final class UserAccount {
    static final String RECORD_STORE_NAME = "HovrLogin";

    /**
     * Returns {user name, session, token}, or null when no login is saved.
     */
    static String[] readProfile() {
        RecordStore store = null;
        try {
            // false means a missing store throws instead of being created; the catch turns that,
            // and any record that cannot be read, into null.
            store = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            return new String[] { RecordUtil.readString(store, 2), RecordUtil.readString(store, 5),
                    RecordUtil.readString(store, 6) };
        } catch (Exception e) {
            return null;
        } finally {
            GameCanvas.closeStore(store);
        }
    }
}
