/*
 * Treats a RecordStore as numbered slots: strings are stored as UTF-8 bytes and readString decodes
 * them the same way.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes and reads single records by number. Writing record N first adds empty records until N
 * exists, then replaces its contents.
 */
final class RecordUtil {
    static void writeString(RecordStore store, int record, String value) throws Exception {
        writeBytes(store, record, value.getBytes("UTF-8"));
    }

    static void writeBytes(RecordStore store, int record, byte[] data) throws RecordStoreException {
        // Record IDs start at 1, so writing record 3 into an empty store adds records 1, 2 and 3
        // with no data, then sets record 3.
        while (store.getNextRecordID() <= record) {
            store.addRecord(null, 0, 0);
        }
        store.setRecord(record, data, 0, data.length);
    }

    static String readString(RecordStore store, int record) throws Exception {
        return new String(store.getRecord(record), "UTF-8");
    }
}
