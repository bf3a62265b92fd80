package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;

/**
 * The text that describes a masked item in the masking table.
 */
public class MaskingDescriptor {
	private final String text;

	public MaskingDescriptor(final String text) {
		this.text = text;
	}

	public StyledString toStyledString() {
		// Each call returns a new StyledString with no styles, so callers may style it freely.
		return new StyledString(text);
	}
}
