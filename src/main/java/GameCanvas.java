/*
 * Runs the application's screens around one Form: it puts up the start menu, turns the menu's
 * tagged commands into actions, and fetches server pages on a background thread. Every request is
 * opened to the address in the Server application property, GET when there is no body and POST
 * when there is. The answer's markup is parsed by showPage into text, link and button items whose
 * listeners call back into this class. A login request also hands the answer to LoginSaver and
 * waits for it before the page appears.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The start screen and a small browser for the server's pages. The start screen is a MenuCanvas;
 * pages, the login form and the exit screen are shown in this form, which always offers Goto Game
 * (back to the start screen) and Exit.
 */
public class GameCanvas extends Form implements CommandListener {
    /**
     * Owner MIDlet; its application properties supply the server address and Content-Type-Hack.
     */
    private final MIDlet midlet;
    private final Display display;
    /**
     * Both commands are added in the constructor and stay for the form's whole life; the back
     * command rebuilds the start screen.
     */
    private final Command gotoGameCommand = new Command(UiStrings.gotoGameText, Command.BACK, 1);
    private final Command exitCommand = new Command(UiStrings.exitText, Command.EXIT, 2);
    /**
     * Added only while the login form is shown, and removed again on send or when the start screen
     * is rebuilt, so it cannot fire from a page.
     */
    private final Command loginCommand = new Command(UiStrings.loginText, Command.OK, 1);
    /**
     * The two fields live as long as the form, so after deleteAll and a later login their last
     * contents are still filled in.
     */
    private final TextField nameField = new TextField("Name", "", 32, TextField.ANY);
    private final TextField passwordField = new TextField("Password", "", 32, TextField.PASSWORD);
    /**
     * Sent as the game parameter of menu pages and of the login, so it is set by the embedding
     * code before those run.
     */
    private String gameId;
    /**
     * Used without a check by the start and exit commands, so setWrapper must have been called
     * before the start screen is shown.
     */
    private WRAPPER wrapper;

    public GameCanvas(MIDlet midlet) {
        super(UiStrings.gameMenuText);
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        addCommand(gotoGameCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public final void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public final void setWrapper(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    public final MIDlet getMidlet() {
        return midlet;
    }

    static MIDlet accessMidlet(GameCanvas canvas) {
        return canvas.midlet;
    }

    /**
     * getAppProperty gives null when the descriptor and manifest lack the property.
     */
    static String accessContentTypeHack(GameCanvas canvas) {
        return canvas.midlet.getAppProperty("Content-Type-Hack");
    }

    /**
     * A missing or bad value gives the default.
     */
    static int parseInt(String value, int defaultValue) {
        // Catching Exception covers both a null value and text such as 12x; e.g. parseInt("12x",
        // 5) returns 5.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    static boolean parseBoolean(String value, boolean defaultValue) {
        // Matching is exact and case-sensitive: "TRUE" or null falls through to the default.
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * The close helpers accept null and swallow every exception, so they can run in finally blocks
     * without hiding an earlier failure or needing their own try.
     */
    static void closeConnection(HttpConnection connection) {
        try {
            if (connection != null) connection.close();
        } catch (Exception e) { }
    }

    static void closeOutput(OutputStream output) {
        try {
            if (output != null) output.close();
        } catch (Exception e) { }
    }

    static void closeInput(InputStream input) {
        try {
            if (input != null) input.close();
        } catch (Exception e) { }
    }

    static void closeStore(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) { }
    }

    /**
     * Appends name=value, both URL-encoded, with '&' before every pair but the first.
     */
    static void appendParameter(StringBuffer buffer, String name, String value) {
        // Example: an empty buffer, then (game, 7) and (a b, x), gives game=7&a+b=x.
        if (buffer.length() > 0) buffer.append('&');
        appendEncoded(buffer, name);
        buffer.append('=');
        appendEncoded(buffer, value);
    }

    private static void appendEncoded(StringBuffer buffer, String text) {
        byte[] bytes;
        try {
            // Text is encoded as UTF-8 bytes; only if the platform lacks UTF-8 does getBytes fall
            // back to its default encoding.
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. byte -61 becomes 195, so the shifts
            // below index the hex digits correctly.
            int b = bytes[i] & 0xFF;
            // Letters, digits and - _ . * pass unchanged, space becomes +, every other byte
            // becomes %XX; e.g. a b/é encodes as a+b%2F%C3%A9.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                buffer.append((char) b);
            } else if (b == ' ') {
                buffer.append('+');
            } else {
                // High nibble, then low nibble: 195 gives 195 >> 4 = 12, which is C, and 195 & 15
                // = 3, so %C3.
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
    }

    /**
     * The page address, sent to the server in the Url header.
     */
    static void appendTargetUrl(String url, StringBuffer buffer) {
        buffer.append(url);
    }

    public final void showStartScreen() {
        // A login form left through Goto Game would otherwise keep its Login command on this form.
        removeCommand(loginCommand);
        // A new MenuCanvas is built each time; the cmd: hints are what handleMenuCommand matches,
        // and any item whose hint it does not match goes to its last branch, which opens the
        // item's detail as a page.
        display.setCurrent(new MenuCanvas(this, new TaggedCommand[] {
            new TaggedCommand("cmd:start", UiStrings.startText, Command.SCREEN, 1),
            new TaggedCommand("cmd:login", UiStrings.loginText, Command.SCREEN, 2),
            new TaggedCommand(null, Command.SCREEN, 3, "cmd:community", "community", UiStrings.communityText),
            new TaggedCommand(null, Command.SCREEN, 4, "cmd:help", "help", UiStrings.helpText),
            new TaggedCommand(null, Command.SCREEN, 5, "cmd:info", "info", UiStrings.infoText),
            new TaggedCommand("cmd:exit", UiStrings.exitText, Command.EXIT, 6) }));
    }

    /**
     * Shown after the game quits.
     */
    public final void showExitScreen() {
        showText(null, UiStrings.gotoGameHint);
    }

    final void handleMenuCommand(TaggedCommand item) {
        String hint = item.getHint();
        if ("cmd:start".equals(hint)) {
            // Only Error is caught, so a failed restart replaces the screen with startFailedText
            // plus the message; runtime exceptions are not caught here.
            try {
                wrapper.restart();
            } catch (Error e) {
                showText(null, UiStrings.startFailedText + e.getMessage());
            }
        } else if ("cmd:exit".equals(hint)) {
            wrapper.exitApp();
        } else if ("cmd:login".equals(hint)) {
            // The form is cleared and refilled with the two fields, then shown; the login command
            // is added last so it is offered only on this form.
            deleteAll();
            append(nameField);
            append(passwordField);
            addCommand(loginCommand);
            display.setCurrent(this);
        } else {
            // E.g. detail help with gameId 42 opens help?game=42.
            StringBuffer query = new StringBuffer();
            appendParameter(query, "game", gameId);
            openUrl(item.getDetail() + "?" + query);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == gotoGameCommand) {
            showStartScreen();
        } else if (c == exitCommand) {
            wrapper.exitApp();
        } else if (c == loginCommand) {
            // Removed before sending so the request cannot go twice; the CommandTaskListener is
            // given the command, and LoginTest finds Login offered again after the answer.
            removeCommand(loginCommand);
            StringBuffer data = new StringBuffer();
            appendParameter(data, "name", nameField.getString());
            appendParameter(data, "password", passwordField.getString());
            appendParameter(data, "game", gameId);
            // The wait text is queued through callSerially, while load sets this form current at
            // once.
            showText(null, UiStrings.syncingText);
            // userName and password make this task a login: the raw field texts go to LoginSaver,
            // the encoded ones into the body, e.g. name=alice&password=secret&game=42.
            load(new PageTask(this, "login", data.toString(), nameField.getString(), passwordField.getString()),
                    new CommandTaskListener(this, loginCommand));
        }
    }

    final void openUrl(String url) {
        // A null body makes PageTask use GET; postForm's non-null body makes it POST.
        load(new PageTask(this, url, null, null, null), null);
    }

    final void postForm(String url, String data) {
        load(new PageTask(this, url, data, null, null), null);
    }

    final void followLink(String url, String frame) {
        openUrl(url);
    }

    private void load(PageTask task, TaskListener next) {
        // The form is made current before the thread starts, so the answer or error lands on the
        // screen that is showing.
        display.setCurrent(this);
        // ChainedTaskListener gets this form and the optional next listener; plain page loads pass
        // null for it.
        task.setListener(new ChainedTaskListener(this, next));
        // Each load runs on its own thread, so connecting and reading never block the caller.
        new Thread(task).start();
    }

    final void showBusy() {
        // showBusy and hideBusy swap the title between connectingText and gameMenuText.
        setTitle(UiStrings.connectingText);
    }

    final void hideBusy() {
        setTitle(UiStrings.gameMenuText);
        // MicroEmulator paints a new title only when a screen is set.
        display.setCurrent(display.getCurrent());
    }

    final void handleError(Exception e) {
        // Connector.open throws SecurityException when network access is refused, so that case
        // gets the hint text instead of a raw message.
        if (e instanceof SecurityException) {
            showText(null, UiStrings.networkHint);
        } else {
            showError(e);
        }
    }

    final void showError(Exception e) {
        showText(UiStrings.errorText, e.getMessage());
    }

    /**
     * Runs on the event thread, like every change to the form's items: MicroEmulator's repaints
     * from other threads race its event dispatcher.
     */
    private void showText(final String label, final String text) {
        display.callSerially(new Runnable() {
            public void run() {
                deleteAll();
                append(new StringItem(label, text));
                display.setCurrent(GameCanvas.this);
            }
        });
    }

    /**
     * Shows the page markup: text, br, links (a with href and target), and forms whose hidden
     * inputs are sent by their submit input. Other tags are skipped. A notice, when given, comes
     * first.
     */
    final void showPage(String notice, String markup) {
        // Must run on the event thread; PageTask calls it through callSerially.
        deleteAll();
        // Form.append(String) adds the notice as a plain text item ahead of the page.
        if (notice != null) append(notice);
        FormSubmitListener form = null;
        int pos = 0;
        // pos marks the first unread character; each pass appends the text before the next tag,
        // then handles that tag.
        while (pos < markup.length()) {
            int start = markup.indexOf('<', pos);
            // With no further tag, the rest of the markup is text up to the end.
            if (start < 0) start = markup.length();
            // Blank runs between tags are dropped, but text that is kept is appended untrimmed.
            if (markup.substring(pos, start).trim().length() > 0) append(markup.substring(pos, start));
            int end = markup.indexOf('>', start);
            // A tag without its closing > ends parsing; the text before it was already appended.
            if (end < 0) break;
            // The added space lets a tag without attributes, such as br, still yield its name
            // through indexOf(' ').
            String tag = markup.substring(start + 1, end) + " ";
            // Names are lowercased, so BR counts as br; closing tags get names such as /form and
            // fall through with nothing done.
            String name = tag.substring(0, tag.indexOf(' ')).toLowerCase();
            pos = end + 1;
            if (name.equals("br")) {
                append("\n");
            } else if (name.equals("a")) {
                // The text up to </a> becomes the link label; without </a> the rest of the markup
                // does, and pos then passes the end so the loop stops.
                end = markup.indexOf("</a>", pos);
                if (end < 0) end = markup.length();
                appendItem(markup.substring(pos, end), Item.HYPERLINK, UiStrings.clickText,
                        new LinkCommandListener(this, attribute(tag, "href"), attribute(tag, "target")));
                // Adding 4 skips the four characters of </a>.
                pos = end + 4;
            } else if (name.equals("form")) {
                // Hidden and submit inputs that follow attach to this form until the next form tag
                // replaces it.
                form = new FormSubmitListener(this, attribute(tag, "method"), attribute(tag, "action"));
            } else if (name.equals("input") && "hidden".equals(attribute(tag, "type"))) {
                form.addElement(new HiddenField(attribute(tag, "name"), attribute(tag, "value")));
            } else if (name.equals("input") && "submit".equals(attribute(tag, "type"))) {
                // The submit button's label is its value attribute; selecting it calls the form
                // listener.
                appendItem(attribute(tag, "value"), Item.BUTTON, UiStrings.continueText, form);
            }
        }
    }

    private void appendItem(String label, int appearance, String commandLabel, ItemCommandListener listener) {
        // The label is null so only the text shows; the default command is the one the item fires
        // when selected.
        StringItem item = new StringItem(null, label, appearance);
        item.setDefaultCommand(new Command(commandLabel, Command.ITEM, 1));
        item.setItemCommandListener(listener);
        append(item);
    }

    /**
     * The value of name="value" in a tag, or null.
     */
    private static String attribute(String tag, String name) {
        // Attributes are found only as name="value" after a space; single or missing quotes are
        // not matched. Example: tag a href="p" with name href finds the space at 1 and starts the
        // value at 1 + 4 + 3 = 8.
        int start = tag.indexOf(" " + name + "=\"");
        if (start < 0) return null;
        start += name.length() + 3;
        return tag.substring(start, tag.indexOf('"', start));
    }

    /**
     * Requests a page from the server on its own thread and shows the answer. A task with a user
     * name is a login, whose answer is saved before it is shown.
     */
    private static final class PageTask extends BackgroundTask {
        /**
         * url is the page address, data the body or null, and userName and password are set only
         * for logins.
         */
        private final String url;
        private final String data;
        private final String userName;
        private final String password;

        PageTask(GameCanvas owner, String url, String data, String userName, String password) {
            super(owner);
            this.url = url;
            this.data = data;
            this.userName = userName;
            this.password = password;
        }

        protected void execute() throws Exception {
            HttpRequest request = new HttpRequest();
            ConnectionCloser closer = new ConnectionCloser();
            try {
                request.owner = owner;
                request.method = (data == null) ? HttpConnection.GET : HttpConnection.POST;
                request.url = url;
                request.requestBody = data;
                // The connection always goes to the Server application property, while the page
                // address travels in request.url; it is stored in closer at once so the finally
                // block hands it over even when a later step throws.
                request.connection = closer.connection = (HttpConnection) Connector.open(owner.midlet.getAppProperty("Server"));
                int code = request.getResponseCode();
                // Any status but 200 fails the task, e.g. 404 gives the message Response: 404.
                if (code != HttpConnection.HTTP_OK) throw new IOException(UiStrings.responseText + code);
                // getLength is -1 when the server sends no length; only a known length wraps the
                // stream.
                long length = request.connection.getLength();
                InputStream in = closer.input = request.connection.openInputStream();
                if (length >= 0) in = new LimitedInputStream(in, length);
                // A known positive length sizes the buffer exactly; 0 or unknown starts at 1024.
                ExposedByteArrayOutputStream page = new ExposedByteArrayOutputStream(length > 0 ? (int) length : 1024);
                byte[] buffer = new byte[512];
                // Reading stops when read returns 0 or -1.
                for (int n; (n = in.read(buffer, 0, buffer.length)) > 0;) {
                    page.write(buffer, 0, n);
                }
                String notice = null;
                // Only logins carry a user name; the three header values and the page bytes are
                // saved along with the url and credentials.
                if (userName != null) {
                    LoginSaver saver = new LoginSaver(UserAccount.RECORD_STORE_NAME, url, userName, password,
                            request.connection.getHeaderField("X-Hovr-Status"), request.connection.getHeaderField("X-Hovr-Session"),
                            request.connection.getHeaderField("X-Hovr-Token"), page.toByteArray());
                    saver.start();
                    // join makes the save finish before the page appears; a failed save still
                    // shows the page, with saveFailedText as its notice.
                    saver.join();
                    if (saver.getError() != null) notice = UiStrings.saveFailedText;
                }
                final String shownNotice = notice;
                // The page is decoded as UTF-8 from its first getCount bytes.
                final String markup = new String(page.getBuffer(), 0, page.getCount(), "UTF-8");
                // showPage changes the form's items, so it is queued on the event thread.
                owner.display.callSerially(new Runnable() {
                    public void run() {
                        owner.showPage(shownNotice, markup);
                    }
                });
            } finally {
                // The output stream is taken from the request only here, after the request may
                // have opened it, and closer is started on success and on failure alike.
                closer.output = request.outputStream;
                closer.start();
            }
        }
    }
}
