package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog whose buttons can be looked up by their label.
 */
public class ButtonMessageDialog extends MessageDialog {
	private final String[] labels;

	public ButtonMessageDialog(Shell parentShell, String title, Image titleImage, String message, int imageType,
			String[] labels, int defaultIndex) {
		super(parentShell, title, titleImage, message, imageType, labels, defaultIndex);
		// MessageDialog gives each button its label's index as id, so an index found in labels is
		// the id for getButton.
		this.labels = labels;
	}

	/**
	 * The button with the label, null when there is none or the buttons are not created yet.
	 */
	protected Button getButtonByLabel(String label) {
		for (int i = 0; i < labels.length; i++) {
			// The first equal label wins. Entries of labels must not be null.
			if (labels[i].equals(label)) {
				return getButton(i);
			}
		}
		return null;
	}
}
