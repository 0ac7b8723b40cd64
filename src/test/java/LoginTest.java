/*
 * Runs login end to end: a local server, started once for the class, answers the form that
 * GameCanvas posts. The tests check the page shown, the start screen's greeting, and what
 * UserAccount.readProfile finds in the record store, also after a second start of the MIDlet. The
 * last test checks RecordUtil's numbering directly on a separate store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login from the start screen against the stand-in server, and the record store it is kept in.
 */
public class LoginTest {
    private static String server;

    @BeforeClass
    public static void startTheServer() throws Exception {
        server = Phone.startServer();
    }

    @AfterClass
    public static void stopTheServer() throws Exception {
        Phone.stopServer();
    }

    /**
     * Fills in the start screen's login form and sends it.
     */
    private static void logIn(Phone phone, String name, String password) throws Exception {
        // Down once and select opens the login form, with the name and password fields in that
        // order.
        phone.keys("85");
        Form form = (Form) phone.current();
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(password);
        phone.command("Login");
    }

    @Test
    public void anAcceptedLoginIsSavedAndGreetedAfterARestart() throws Exception {
        Phone phone = Phone.start(server, false);
        logIn(phone, "alice", "secret");
        phone.waitFor("Logged in as alice.");
        // Login is offered again once the answer has arrived.
        assertNotNull(phone.findCommand("Login"));
        phone.command("Goto Game");
        phone.waitFor("Welcome alice");
        phone.keys("888885");
        assertFalse(phone.running());

        // A fresh start still greets alice from the saved login, and readProfile gives its three
        // values.
        phone = Phone.start(server, true);
        phone.waitFor("Welcome alice");
        assertEquals(3, UserAccount.readProfile().length);
    }

    @Test
    public void aLoginWithoutPasswordIsRefusedAndNothingSaved() throws Exception {
        Phone phone = Phone.start(server, false);
        logIn(phone, "bob", "");
        // A refused login saves nothing, so readProfile returns null and the start screen stays
        // Unregistered.
        phone.waitFor("Login refused");
        assertNull(UserAccount.readProfile());
        phone.command("Goto Game");
        phone.waitFor("Unregistered");
    }

    @Test
    public void recordsArePaddedUpToTheOneWrittenAndReplacedInPlace() throws Exception {
        Phone.start(server, false);
        RecordStore store = RecordStore.openRecordStore("records", true);
        // Writing record 3 into a new store creates 1 and 2 empty first; later writes to 2 and 3
        // replace in place and the count stays 3.
        RecordUtil.writeString(store, 3, "third");
        assertEquals(3, store.getNumRecords());
        RecordUtil.writeString(store, 2, "second");
        RecordUtil.writeBytes(store, 3, new byte[] {'x'});
        assertEquals(3, store.getNumRecords());
        assertEquals("second", RecordUtil.readString(store, 2));
        assertEquals("x", RecordUtil.readString(store, 3));
        store.closeRecordStore();
        // The store named records is not the login store, so no profile is found.
        assertNull(UserAccount.readProfile());
    }
}
