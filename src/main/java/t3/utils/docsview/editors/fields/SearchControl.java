/*
 * Wraps a single-line SWT search Text in a composite with a default fill layout. A
 * DefaultSelection listener empties the text when the cancel icon is pressed, but only after
 * setClearable(true); getText exposes the inner Text for reading and adding listeners.
 */
package t3.utils.docsview.editors.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A search field: a text input, with a cancel icon that clears it when clearable.
 */
public class SearchControl extends Composite {

	private final Text text;
	private boolean clearable;

	public SearchControl(Composite parent, String hint) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().build());
		text = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		if (hint != null) {
			text.setMessage(hint);
		}
		// SWT reports a click on the cancel icon as DefaultSelection with detail ICON_CANCEL;
		// Enter has another detail and is ignored here.
		text.addListener(SWT.DefaultSelection, e -> {
			if (clearable && e.detail == SWT.ICON_CANCEL) {
				text.setText("");
			}
		});
	}

	public Text getText() {
		return text;
	}

	public void setClearable(boolean clearable) {
		this.clearable = clearable;
	}
}
