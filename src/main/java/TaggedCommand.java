/*
 * An lcdui Command that also carries a string id, a hint and a detail text, read back through
 * getters. Both public constructors delegate to the private one; the four-argument form leaves id
 * and detail null.
 */
import javax.microedition.lcdui.Command;

final class TaggedCommand extends Command {
	private final String id;
	private final Runnable action;
	private final String detail;
	private final String hint;

	private TaggedCommand(String id, int commandType, int priority, String hint, String detail, String label,
			Runnable action) {
		super(label, commandType, priority);
		this.id = id;
		this.hint = hint;
		this.detail = detail;
		this.action = null;
	}

	public TaggedCommand(String id, int commandType, int priority, String hint, String detail, String label) {
		this(id, commandType, priority, hint, detail, label, null);
	}

	/**
	 * Unlike the other public constructor, hint and label come first here, then type and priority.
	 */
	public TaggedCommand(String hint, String label, int commandType, int priority) {
		this(null, commandType, priority, hint, null, label, null);
	}

	public final String getId() {
		return id;
	}

	public final String getDetail() {
		return detail;
	}

	public final String getHint() {
		return hint;
	}

	public final Runnable getAction() {
		return action;
	}
}
