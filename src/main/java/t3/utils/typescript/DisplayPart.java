package t3.utils.typescript;

/**
 * A piece of a completion entry's signature or documentation, with the kind of text it is.
 */
public class DisplayPart {

	private final String text;
	private final String kind;

	DisplayPart(String text, String kind) {
		this.text = text;
		this.kind = kind;
	}

	public String getText() {
		return text;
	}

	public String getKind() {
		return kind;
	}

	@Override
	public String toString() {
		// The bare text, so parts joined in order read as plain text.
		return text;
	}
}
