package t3.utils.subtypes;

/**
 * A binary subtype that has a readable text form: converts between that text and the bytes, and tells the user
 * what a text still lacks.
 */
public interface BinarySubtype {

	/**
	 * @throws IllegalArgumentException when the text is no value of this subtype
	 */
	byte[] toBytes(String text);

	/**
	 * @throws IllegalArgumentException when the bytes are no value of this subtype
	 */
	String toText(byte[] data);

	/**
	 * A sample text of this subtype.
	 */
	String getExample();

	/**
	 * What the given text is or lacks, e.g. "valid UUID" or "32 hexadecimal digits needed, 5 given".
	 */
	String getHint(String text);
}
