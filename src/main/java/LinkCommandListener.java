/*
 * Forwards any item command on a link to the owning GameCanvas, passing the link URL and frame
 * name captured at construction; the command and item themselves are ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

// registered for each of the Links
public final class LinkCommandListener implements ItemCommandListener {
	public LinkCommandListener(GameCanvas owner, String link_url, String frame_name) {
		this.owner = owner;
		url = link_url;
		frameName = frame_name;
	}
	
	public final void commandAction(Command cont_cmd, Item item) {
		owner.followLink(url, frameName);
	}

	private final GameCanvas owner;
	private final String url;
	private final String frameName;
}
