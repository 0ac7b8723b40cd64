/*
 * Runs WRAPPER headless in MicroEmulator and operates it the way a user would. start writes a JAD
 * file carrying the Server property, launches the emulator and polls until a new WRAPPER instance
 * shows a screen. key, tap, command, select and onEventThread then inject input through the
 * MIDlet's DisplayAccess and call sync. sync waits on the emulator's event thread, so the input's
 * effects are finished before the test looks. screen turns the current form or canvas into text,
 * and waitFor polls it, which is how tests observe results. The static server process lives from
 * startServer to stopServer and is shared by all tests of a class.
 */
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: runs WRAPPER in MicroEmulator's Headless (record stores in files under the test
 * JVM's user.home) and uses it as a user does, by keys, commands and items, reading what the
 * screen shows.
 */
final class Phone {
    private static Process server;
    final MIDlet midlet;
    /**
     * All input is injected and the current screen read through this access object of the started
     * MIDlet.
     */
    private final DisplayAccess display;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Starts the MIDlet with the app property Server and waits for its first screen. Unless
     * keepStores, the record stores of earlier runs are wiped first.
     */
    static Phone start(String server, boolean keepStores) throws Exception {
        // Deleting the whole .microemulator tree removes the stores of earlier runs, so the MIDlet
        // sees a first start.
        if (!keepStores) wipe(new File(System.getProperty("user.home"), ".microemulator"));
        File jad = File.createTempFile("freecell", ".jad");
        jad.deleteOnExit();
        // The property reaches the MIDlet through --propertiesjad; deleteOnExit removes the
        // temporary file when the test JVM ends.
        FileWriter out = new FileWriter(jad);
        out.write("Server: " + server + "\n");
        out.close();
        // The MIDlet current before launching is remembered so that a previous test's WRAPPER,
        // still reported as current, is not taken for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "WRAPPER"});
        // Polls 200 times at 50 ms, about ten seconds, until a new WRAPPER has a current screen,
        // so the returned Phone can be used at once.
        for (int i = 0; i < 200; i++) {
            MIDlet now = MIDletBridge.getCurrentMIDlet();
            if (now instanceof WRAPPER && now != before
                    && MIDletBridge.getMIDletAccess(now).getDisplayAccess().getCurrent() != null) {
                return new Phone(now);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /**
     * Starts the stand-in page server, as the README does, on a free port of this machine, and
     * returns its address.
     */
    static String startServer() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket is closed again so the
        // child process can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // The server runs in a separate JVM straight from its source file, found relative to the
        // working directory; its error output is merged into the output read below.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PageServer.java", "" + port)
                .redirectErrorStream(true).start();
        // readLine blocks until the child prints its first line, which the page server prints
        // after it has started listening, so later requests find it ready; an error printed at
        // startup also ends the wait.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return "http://localhost:" + port + "/";
    }

    static void stopServer() throws Exception {
        // waitFor holds until the child has exited, so its port is released before anything else
        // runs.
        server.destroy();
        server.waitFor();
    }

    private static void wipe(File file) {
        // Depth first: children are deleted before their directory, since File.delete fails on a
        // non-empty directory; listFiles gives null for a plain file or a missing path, which ends
        // the recursion there.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            wipe(files[i]);
        }
        file.delete();
    }

    Displayable current() {
        return display.getCurrent();
    }

    boolean running() {
        // After Exit the emulator no longer reports this MIDlet as current, which is how tests see
        // that it ended.
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    /**
     * Presses and releases a key, then waits until the emulator has handled it.
     */
    void key(int keyCode) throws Exception {
        // Both press and release are sent so the MIDlet sees a whole key stroke; callers pass
        // characters such as '5', whose character code serves as the key code.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sync();
    }

    void keys(String keyCodes) throws Exception {
        // Each character's code is sent as one key, so "85" presses 8 and then 5.
        for (int i = 0; i < keyCodes.length(); i++) {
            key(keyCodes.charAt(i));
        }
    }

    void tap(int x, int y) throws Exception {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        sync();
    }

    /**
     * Waits for the events queued so far and the repaints, three rounds deep: what they queue in
     * turn (a screen shown, then its paint) is waited for too.
     */
    private void sync() throws Exception {
        // Each round first waits for the events queued so far, then forces pending paints; effects
        // queued more than three levels deep are not waited for.
        for (int round = 0; round < 3; round++) {
            serviced();
            display.serviceRepaints();
        }
    }

    private void serviced() throws Exception {
        // The lock on done is held from before callSerially until wait releases it, and the
        // runnable needs that lock to notify, so its notification cannot come before the wait and
        // be lost. Since callSerially runs after the events already queued, those have been
        // handled by the time the wait ends; the 5000 ms limit only bounds a stalled event thread.
        final Object done = new Object();
        synchronized (done) {
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
    }

    /**
     * The current screen's command with this label, waiting up to five seconds for it, or null.
     */
    Command findCommand(String label) throws Exception {
        for (int wait = 0; wait < 100; wait++) {
            // The commands are read again from the current screen's UI in every round, so commands
            // that appear after a screen change are still found; 100 rounds of 50 ms make the five
            // seconds.
            Vector commands = display.getCurrentUI().getCommandsUI();
            for (int i = 0; i < commands.size(); i++) {
                Command command = ((CommandUI) commands.elementAt(i)).getCommand();
                if (command.getLabel().equals(label)) return command;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Chooses the current screen's command with this label.
     */
    void command(String label) throws Exception {
        final Command command = findCommand(label);
        if (command == null) throw new AssertionError("no command " + label + " on " + screen());
        // The screen is read on the test thread before the action is queued and is passed to
        // commandAction as the command's displayable.
        final Displayable shown = current();
        onEventThread(new Runnable() {
            public void run() {
                display.commandAction(command, shown);
            }
        });
    }

    /**
     * Runs the action on the emulator's event thread, where the phone handles a user's input (its
     * repaints from other threads race that thread), and waits for what it queued.
     */
    void onEventThread(Runnable action) throws Exception {
        display.getDisplay().callSerially(action);
        sync();
    }

    /**
     * Fires the item command of the form item that shows this text, as selecting it does.
     */
    void select(String text) throws Exception {
        // The current screen must be a Form; the first StringItem whose text equals the given text
        // exactly is used.
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            final Item item = form.get(i);
            if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
                // Item's private defaultCommand and commandListener are read by reflection, and
                // the listener is called on the event thread with that command, as when the user
                // selects the item.
                Field command = Item.class.getDeclaredField("defaultCommand");
                Field listener = Item.class.getDeclaredField("commandListener");
                command.setAccessible(true);
                listener.setAccessible(true);
                final Command chosen = (Command) command.get(item);
                final ItemCommandListener selected = (ItemCommandListener) listener.get(item);
                onEventThread(new Runnable() {
                    public void run() {
                        selected.commandAction(chosen, item);
                    }
                });
                return;
            }
        }
        throw new AssertionError("no item " + text + " on " + screen());
    }

    /**
     * The text on the screen: a form's items, or the strings a canvas paints.
     */
    String screen() {
        final StringBuffer text = new StringBuffer();
        Displayable shown = current();
        // The title comes first, on its own line; a missing screen or title is written as null.
        text.append(shown == null ? null : shown.getTitle()).append('\n');
        if (shown instanceof Form) {
            Form form = (Form) shown;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                // Each form item becomes one line, label then text, and a null label shows as
                // null; a TextField gives its input, and every other item is read as a StringItem.
                text.append(item.getLabel()).append(": ");
                text.append(item instanceof TextField ? ((TextField) item).getString() : ((StringItem) item).getText()).append('\n');
            }
        } else if (shown != null) {
            // A canvas is painted into an offscreen image of the screen's size. Its graphics
            // object also records each string passed to drawString, one per line and in the order
            // painted. The clip spans the whole image so the paint covers the full screen.
            J2SEMutableImage image = new J2SEMutableImage(shown.getWidth(), shown.getHeight());
            Graphics2D canvas = (Graphics2D) image.getImage().getGraphics();
            canvas.setClip(0, 0, shown.getWidth(), shown.getHeight());
            display.paint(new J2SEDisplayGraphics(canvas, image) {
                public void drawString(String string, int x, int y, int anchor) {
                    text.append(string).append('\n');
                    super.drawString(string, x, y, anchor);
                }
            });
        }
        return text.toString();
    }

    /**
     * Waits up to ten seconds for the screen to show the text, and returns the screen.
     */
    String waitFor(String expected) throws Exception {
        String shown = screen();
        // Rereads the screen every 50 ms, up to 200 times; on failure the message carries the last
        // screen read, and on success the matching screen is returned so callers can check more of
        // it.
        for (int i = 0; i < 200 && shown.indexOf(expected) < 0; i++) {
            Thread.sleep(50);
            shown = screen();
        }
        if (shown.indexOf(expected) < 0) throw new AssertionError("expected " + expected + " on screen:\n" + shown);
        return shown;
    }
}
