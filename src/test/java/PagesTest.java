/*
 * Drives the game's start screen through Phone against a local page server and checks the text
 * that waitFor reads off the screen. The server is started once for the class, and its address is
 * kept in a static field shared by every test. Before each test a fresh MIDlet is started with
 * wiped record stores, and open walks to a menu item with keys. The later tests call GameCanvas,
 * LimitedInputStream and the error handling directly, some on the emulator's event thread through
 * onEventThread. They check markup parsing, parameter encoding, stream limits and error display
 * without going through the menu.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start screen's Community, Help and Info pages against the stand-in server, and the parts
 * that load and show them.
 */
public class PagesTest {
    private static String server;
    private Phone phone;

    @BeforeClass
    public static void startTheServer() throws Exception {
        server = Phone.startServer();
    }

    @AfterClass
    public static void stopTheServer() throws Exception {
        Phone.stopServer();
    }

    @Before
    public void startTheMidlet() throws Exception {
        // Passing false wipes the record stores, so every test begins from the same first screen;
        // open relies on this when it counts key presses from the top.
        phone = Phone.start(server, false);
    }

    /**
     * Chooses the start screen's item at this index and waits for the text.
     */
    private String open(int index, String expected) throws Exception {
        // Each '8' moves the start screen's cursor down one item and '5' then chooses it; from a
        // fresh start index 2 reaches Community, 3 Help and 4 Info, as the first test expects.
        for (int i = 0; i < index; i++) {
            phone.key('8');
        }
        phone.key('5');
        // waitFor fails the test after about ten seconds without the text, so the returned screen
        // always contains expected.
        return phone.waitFor(expected);
    }

    @Test
    public void communityHelpAndInfoOpenTheirPages() throws Exception {
        String page = open(2, "Send Community");
        assertTrue(page.contains("News and scores of game YOUR_APP_ID."));
        assertTrue(page.contains("Go to help"));
        // After Goto Game, open presses '8' from zero again, so the test relies on the start
        // screen's cursor being back on its first item; Exit ends the MIDlet, which running() then
        // reports as false.
        phone.command("Goto Game");
        assertTrue(open(3, "Send Help").contains("Go to info"));
        phone.command("Goto Game");
        assertTrue(open(4, "Send Info").contains("Go to community"));
        phone.command("Exit");
        assertFalse(phone.running());
    }

    @Test
    public void aLinkOpensTheLinkedPage() throws Exception {
        open(2, "Go to help");
        // select fires the link item's command directly; the community page links to help with the
        // game in its query, so the help page must arrive carrying the same game value.
        phone.select("Go to help");
        assertTrue(phone.waitFor("Send Help").contains("Questions and answers for game YOUR_APP_ID."));
    }

    @Test
    public void aFormSendsItsHiddenFieldsByItsMethod() throws Exception {
        open(2, "Send Community");
        // The community form is sent by POST and the help form by GET; the echo page lists each
        // received field as name = value, so both hidden fields must arrive with their values.
        phone.select("Send Community");
        String answer = phone.waitFor("Received by POST");
        assertTrue(answer.contains("from = Community"));
        assertTrue(answer.contains("game = YOUR_APP_ID"));
        phone.command("Goto Game");
        open(3, "Send Help");
        phone.select("Send Help");
        assertTrue(phone.waitFor("Received by GET").contains("from = Help"));
    }

    @Test
    public void aCodeOtherThan200ShowsResponseAndTheCode() throws Exception {
        open(2, "Send Community");
        GameCanvas canvas = (GameCanvas) phone.current();
        // openUrl runs on the event thread as user input would; the page server answers 404 to any
        // page it does not know, and the canvas must show that code on a screen titled Game Menu
        // whose first item is labelled Error.
        phone.onEventThread(() -> canvas.openUrl("nowhere"));
        assertTrue(phone.waitFor("Response: 404").startsWith("Game Menu\nError: "));
    }

    @Test
    public void withTheServerStoppedThePageShowsAnErrorAndStaysUsable() throws Exception {
        // Binding port 0 and closing the socket gives a local port with nothing listening, so the
        // connection fails and the page must show an error instead of its content.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // This MIDlet replaces the one started before the test; Goto Game must still lead back to
        // the menu canvas after the failed load.
        phone = Phone.start("http://localhost:" + socket.getLocalPort() + "/", false);
        open(2, "Error: ");
        phone.command("Goto Game");
        assertTrue(phone.current() instanceof MenuCanvas);
    }

    @Test
    public void markupBecomesTextLinksAndForms() throws Exception {
        GameCanvas canvas = new GameCanvas(phone.midlet);
        phone.onEventThread(() -> canvas.showPage("Notice", "Hello <b>there</b><br><a href=\"help?x=1\" target=\"main\">More</a>"
                + "<form action=\"echo\" method=\"post\"><input type=\"hidden\" name=\"a\" value=\"1\">"
                + "<input type=\"text\" name=\"skip\"><input type=\"hidden\" name=\"b\" value=\"two\">"
                + "<input type=\"submit\" value=\"Go\"></form>"));
        // The items expected are the title, the plain text, the bold word as its own item, the
        // line break as a newline item, the link text and the submit button's label; the text
        // input named skip produces no item.
        String[] texts = {"Notice", "Hello ", "there", "\n", "More", "Go"};
        assertEquals(texts.length, canvas.size());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], ((StringItem) canvas.get(i)).getText());
        }
        // Item keeps its listener in a private field, read here by reflection to check that the
        // link and the submit button got their own listener types.
        java.lang.reflect.Field listener = Item.class.getDeclaredField("commandListener");
        listener.setAccessible(true);
        assertTrue(listener.get(canvas.get(4)) instanceof LinkCommandListener);
        FormSubmitListener form = (FormSubmitListener) listener.get(canvas.get(5));
        // Only the two hidden inputs become fields of the form, in document order, so field 1 is b
        // with the value two.
        assertEquals(2, form.size());
        assertEquals("b", ((HiddenField) form.elementAt(1)).getName());
        assertEquals("two", ((HiddenField) form.elementAt(1)).getValue());
    }

    @Test
    public void parametersAreUrlEncodedAndJoined() {
        StringBuffer data = new StringBuffer();
        // Spaces become +, reserved characters are percent-escaped and non-ASCII text is encoded
        // as its UTF-8 bytes, so ü becomes %C3%BC; the second call is joined with & while the
        // first gets no leading separator.
        GameCanvas.appendParameter(data, "a b", "x&y=\u00fc");
        GameCanvas.appendParameter(data, "game", "YOUR_APP_ID");
        assertEquals("a+b=x%26y%3D%C3%BC&game=YOUR_APP_ID", data.toString());
    }

    @Test
    public void limitedInputStreamStopsAtItsLimit() throws Exception {
        // With a limit of 6 over ten bytes, skip consumes 0 and 1 and read gives '2'. The array
        // read then stops after three more bytes (3, 4, 5), although ten were asked for. From then
        // on reads give -1 and skip gives 0.
        InputStream in = new LimitedInputStream(new ByteArrayInputStream("0123456789".getBytes()), 6);
        assertEquals(2, in.skip(2));
        assertEquals('2', in.read());
        byte[] buffer = new byte[10];
        assertEquals(3, in.read(buffer, 0, 10));
        assertEquals('5', buffer[2]);
        assertEquals(-1, in.read(buffer, 0, 10));
        assertEquals(-1, in.read());
        assertEquals(0, in.skip(5));
    }

    @Test
    public void aRefusedNetworkShowsTheHintOtherErrorsTheirMessage() throws Exception {
        GameCanvas canvas = new GameCanvas(phone.midlet);
        // A SecurityException, as for refused network access, replaces item 0 with the network
        // hint; any other exception shows its message under the error label, again in item 0.
        phone.onEventThread(() -> canvas.handleError(new SecurityException("no")));
        assertEquals(UiStrings.networkHint, ((StringItem) canvas.get(0)).getText());
        phone.onEventThread(() -> canvas.handleError(new java.io.IOException("TIMEOUT")));
        assertEquals(UiStrings.errorText, canvas.get(0).getLabel());
        assertEquals("TIMEOUT", ((StringItem) canvas.get(0)).getText());
    }
}
