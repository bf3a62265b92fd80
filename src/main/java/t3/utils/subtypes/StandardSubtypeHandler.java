package t3.utils.subtypes;

/**
 * Subtype 4, a UUID: its 16 bytes in order, written as {@code xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}.
 */
public class StandardSubtypeHandler extends HexSubtypeHandler {

	public StandardSubtypeHandler() {
		super("UUID");
	}

	@Override
	public String toText(byte[] data) {
		String hex = hex(data);
		// Dashes after digits 8, 12, 16 and 20 give the 8-4-4-4-12 grouping; toBytes drops them
		// again.
		return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20)
				+ "-" + hex.substring(20);
	}

	@Override
	public String getExample() {
		return "123e4567-e89b-12d3-a456-426614174000";
	}
}
