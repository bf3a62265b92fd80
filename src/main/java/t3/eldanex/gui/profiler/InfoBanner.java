/*
 * A two-column composite holding an icon label and a read-only, wrapping text area. The style sets
 * one background on all three, and the error flag picks the warning or info icon. Showing and
 * hiding change both visibility and the grid exclude flag, so a hidden banner takes no space.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.dialogs.style.MessageStyle;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A message line above the profiler's tables, coloured by its style, with an info or warning icon.
 */
class InfoBanner extends Composite {

	private final Label icon;
	private final StyledText text;

	InfoBanner(Composite parent, MessageStyle style) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(8, 6).build());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		icon = new Label(this, SWT.NONE);
		icon.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).build());
		text = new StyledText(this, SWT.WRAP | SWT.READ_ONLY);
		text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		// Starts with the info icon until setErrorState(true) is called.
		setErrorState(false);
		setStyle(style);
	}

	void setStyle(MessageStyle style) {
		// Each child gets the background as well; otherwise the label and the text would keep
		// their own default backgrounds.
		setBackground(style.getBackgroundColor());
		icon.setBackground(style.getBackgroundColor());
		text.setBackground(style.getBackgroundColor());
	}

	void setErrorState(boolean error) {
		icon.setImage(ColorPalette.getImage(error ? IconKey.Warning : IconKey.Info));
	}

	/**
	 * The StyledString's style ranges are applied to its plain text, so bold or coloured parts are
	 * kept.
	 */
	void setMessage(StyledString message) {
		text.setText(message.getString());
		text.setStyleRanges(message.getStyleRanges());
	}

	String getMessage() {
		return text.getText();
	}

	void showBanner() {
		setVisible(true);
		((GridData) getLayoutData()).exclude = false;
		getParent().layout(true, true);
	}

	void hideBanner() {
		setVisible(false);
		((GridData) getLayoutData()).exclude = true;
		getParent().layout(true, true);
	}
}
