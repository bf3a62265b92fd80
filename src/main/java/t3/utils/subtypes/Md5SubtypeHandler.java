package t3.utils.subtypes;

/**
 * Subtype 5, an MD5 digest: 16 bytes written as 32 hexadecimal digits.
 */
public class Md5SubtypeHandler extends HexSubtypeHandler {

	public Md5SubtypeHandler() {
		super("MD5 digest");
	}

	@Override
	public String toText(byte[] data) {
		// Plain 32 lower-case digits with no dashes, which toBytes also accepts.
		return hex(data);
	}

	@Override
	public String getExample() {
		return "d41d8cd98f00b204e9800998ecf8427e";
	}
}
