import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Closes a connection and its streams on a separate thread.
 */
final class ConnectionCloser extends Thread {
    HttpConnection connection;
    OutputStream output;
    InputStream input;

    /**
     * Closing runs off the caller's thread so a slow close does not block it. The order is
     * connection, then output, then input.
     */
    public final void run() {
        GameCanvas.closeConnection(connection);
        GameCanvas.closeOutput(output);
        GameCanvas.closeInput(input);
    }
}
