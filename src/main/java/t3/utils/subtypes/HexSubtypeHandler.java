/*
 * toBytes and getHint both normalise the text through digits before checking it, and hex guards
 * the reverse direction for the subclasses' toText.
 */
package t3.utils.subtypes;

import java.util.Locale;

import com.google.common.io.BaseEncoding;

/**
 * Base of the 16-byte subtypes written as 32 hexadecimal digits, with dashes allowed in between.
 */
abstract class HexSubtypeHandler implements BinarySubtype {

	private final String name;

	HexSubtypeHandler(String name) {
		this.name = name;
	}

	/**
	 * Trims, drops every dash wherever it stands and lower-cases, so " AB-cd " becomes "abcd".
	 */
	static String digits(String text) {
		return text.trim().replace("-", "").toLowerCase(Locale.ROOT);
	}

	@Override
	public byte[] toBytes(String text) {
		String digits = digits(text);
		// Only the length is checked here; a non-hex character among the 32 makes the decoder
		// throw.
		if (digits.length() != 32) {
			throw new IllegalArgumentException(name + " needs 32 hexadecimal digits, " + digits.length() + " given");
		}
		return BaseEncoding.base16().lowerCase().decode(digits);
	}

	static String hex(byte[] data) {
		if (data == null || data.length != 16) {
			throw new IllegalArgumentException("16 bytes needed");
		}
		return BaseEncoding.base16().lowerCase().encode(data);
	}

	@Override
	public String getHint(String text) {
		String digits = digits(text);
		// Characters are checked before length, so an empty text yields "32 hexadecimal digits
		// needed, 0 given".
		if (!digits.matches("[0-9a-f]*")) {
			return "only hexadecimal digits (0-9, a-f) and dashes are allowed";
		}
		if (digits.length() != 32) {
			return "32 hexadecimal digits needed, " + digits.length() + " given";
		}
		return "valid " + name;
	}
}
