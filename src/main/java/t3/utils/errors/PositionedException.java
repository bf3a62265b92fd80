package t3.utils.errors;

/**
 * An error that points at a character offset in the text it was raised for.
 */
public class PositionedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int position;

	public PositionedException(String message, int position) {
		super(message);
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
