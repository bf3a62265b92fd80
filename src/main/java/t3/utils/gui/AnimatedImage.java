package t3.utils.gui;

/**
 * The sizes of the busy {@link Spinner}.
 */
public enum AnimatedImage {

	/**
	 * The size is the width and height in pixels.
	 */
	Spinner16x16(16),
	Spinner32x32(32),
	Spinner64x64(64);

	private final int size;

	AnimatedImage(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
