package t3.utils.connman.replica;

import org.bson.Document;

/**
 * The state of one replica-set member as the server reports it: a short description (e.g. "PRIMARY") and the
 * member's status document.
 */
public class ServerStatus {
	public final String description;
	public final Document details;
	/**
	 * Passed in separately, not derived from description or details.
	 */
	private final boolean primary;

	public ServerStatus(String description, Document details, boolean primary) {
		this.description = description;
		this.details = details;
		this.primary = primary;
	}

	public boolean isPrimary() {
		return primary;
	}
}
