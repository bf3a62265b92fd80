package t3.exceptions;

/**
 * A saved file whose content or version this program cannot read.
 */
public class FileFormatException extends RuntimeException {

	public FileFormatException(String message) {
		// The message is shown to the user as the reason the file cannot be read.
		super(message);
	}
}
