package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Makes busy spinners.
 */
public final class SpinnerFactory {

	private SpinnerFactory() {
	}

	/**
	 * A stopped spinner of the image's size.
	 */
	public static Spinner create(Composite parent, int style, AnimatedImage image) {
		// The spinner stays blank until start is called.
		return new Spinner(parent, style, image);
	}
}
