/*
 * Holds every text the screens show in public static fields that are read directly. The static
 * initializer runs once, when the class is first used, and overwrites the defaults from a resource
 * of strings read by DataInputStream.readUTF, each a two-byte length and modified UTF-8. Since
 * GameCanvas reads these fields into Command labels when it is built, a replaced text applies to
 * every screen created afterwards.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/*
 * Texts displayed in the application.  The defaults are replaced by the ones
 * in /hovr/hovr.dat when that resource is present.
 */
public class UiStrings {
    public static String connectingText = "Connecting...";
    public static String sendingText = "Sending...";
    public static String responseText = "Response: ";
    public static String downloadingText = "Downloading";
    public static String redirectingText = "Redirecting";
    public static String clickText = "Click";
    public static String gotoGameText = "Goto Game";
    public static String exitText = "Exit";
    public static String continueText = "Continue";
    public static String loadingText = "Loading";
    public static String loadingGameText = "Loading Game";
    public static String errorText = "Error";
    public static String startText = "Start";
    public static String loginText = "Login";
    public static String communityText = "Community";
    public static String helpText = "Help";
    public static String infoText = "Info";
    public static String gameMenuText = "Game Menu";
    public static String startFailedText = "Application cannot start because an exception was thrown.  ";
    public static String syncingText = "Syncing with server.  Please wait.";
    public static String saveFailedText = "Failed to save login information.";
    public static String gotoGameHint = "Please press Goto Game to continue.";
    public static String networkHint = "Please allow network access.";

    static {
        InputStream in = null;
        try {
            // The strings are read in the fixed order of the fields. If a read fails, the strings
            // read before it stay replaced and the rest keep their defaults.
            if ((in = Class.forName("UiStrings")
                    .getResourceAsStream("/hovr/hovr.dat")) != null) {
                // Reached only when the resource exists; a null stream from getResourceAsStream
                // leaves every default.
                DataInputStream din;
                // The resource holds 24 strings: the first 20 fill connectingText through
                // syncingText, the 21st is skipped, and the last 3 fill saveFailedText,
                // gotoGameHint and networkHint.
                connectingText = (din = new DataInputStream(in)).readUTF();
                sendingText = din.readUTF();
                responseText = din.readUTF();
                downloadingText = din.readUTF();
                redirectingText = din.readUTF();
                clickText = din.readUTF();
                gotoGameText = din.readUTF();
                exitText = din.readUTF();
                continueText = din.readUTF();
                loadingText = din.readUTF();
                loadingGameText = din.readUTF();
                errorText = din.readUTF();
                startText = din.readUTF();
                loginText = din.readUTF();
                communityText = din.readUTF();
                helpText = din.readUTF();
                infoText = din.readUTF();
                gameMenuText = din.readUTF();
                startFailedText = din.readUTF();
                syncingText = din.readUTF();
                // This entry in the resource is read only to keep the order and is not stored.
                din.readUTF();
                saveFailedText = din.readUTF();
                gotoGameHint = din.readUTF();
                networkHint = din.readUTF();
            }
        } catch (Exception e) {
            // Any failure, such as an EOFException from a short resource, is only printed, so the
            // class still loads with the texts it has.
            System.out.println(e);
        } finally {
            // The stream is closed whether it was read fully, failed or was never found.
            GameCanvas.closeInput(in);
        }
    }
}
