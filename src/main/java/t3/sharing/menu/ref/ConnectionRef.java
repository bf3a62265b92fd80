package t3.sharing.menu.ref;

import java.util.UUID;

/**
 * A reference to a saved connection by its id.
 */
public class ConnectionRef {

	/**
	 * equals is not overridden, so two refs to the same id are not equal.
	 */
	private final UUID id;

	public ConnectionRef(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}
}
