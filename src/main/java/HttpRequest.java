/*
 * Performs one HTTP request on a worker thread while the caller blocks for its result.
 * getResponseCode starts run, waits on this object, then returns the response code or rethrows
 * whatever run caught. run sets the method, a Url header built from url, device headers and an
 * optional form-encoded body, then reads the response code and signals completion through finished
 * and notifyAll. All fields must be set before getResponseCode is called.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class HttpRequest implements Runnable {

	public final int getResponseCode() {
		
		// wait for other thread to finish
		synchronized (this) {
			// The thread starts while this monitor is held, and run needs the same monitor to set
			// finished, so its notifyAll cannot happen before wait releases the monitor.
			try { new Thread(this).start();	wait(0); } catch (Exception e) { }
		}
		if (finished) {
			if (failure != null) throw HttpRequest.<RuntimeException>rethrow(failure);
						
			return responseCode;
		}
		
		throw HttpRequest.<RuntimeException>rethrow(new IOException("TIMEOUT"));
	}
	
	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	public final void run() {
		try {
			owner.setTitle(UiStrings.sendingText);
			connection.setRequestMethod(method);

			StringBuffer targetUrl = new StringBuffer();
			GameCanvas.appendTargetUrl(url, targetUrl);
			
			// the page address
			connection.setRequestProperty("Url", targetUrl.toString());
			
			// send device capabilities
			connection.setRequestProperty("X-Hovr-User-Agent", "HovrBrowserV3.3"); 
			
			String device = GameCanvas.accessMidlet(owner).getAppProperty("Device");
			if (device != null) connection.setRequestProperty("X-Hovr-User-Agent", device);
			
			if (GameCanvas.accessContentTypeHack(owner) != null) connection.setRequestProperty("Content-Type-Hack", GameCanvas.accessContentTypeHack(owner));	// Content-Type redirection
			if (requestBody != null) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				outputStream = connection.openOutputStream();
				outputStream.write(requestBody.getBytes());
			}
			responseCode = connection.getResponseCode();
		} catch (Exception x) {
			failure = x;
		}
		synchronized (this) { try { finished = true; notifyAll(); } catch (Exception ex) { } }
		
	}
	GameCanvas owner;
	private boolean finished = false;
	private Exception failure;
	private int responseCode;
	int mode;
	String method;
	String url;
	String requestBody;
	HttpConnection connection = null;
	OutputStream outputStream = null;
}
