/*
 * Builds a composite with a radio title in the banner font, an indented wrapping description, and
 * a note label only when the note is non-empty. Choosing the radio passes this button to the one
 * registered listener, and fireSelection replays that path from code.
 */
package t3.utils.export.base.ui.options;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * A radio choice with a bold title, a description below it and an optional note.
 */
public class OptionButton extends Composite {
	private final Button radio;
	private final Label description;
	private Consumer<OptionButton> onSelect;

	public OptionButton(Composite parent, OptionText text) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		radio = new Button(this, SWT.RADIO);
		radio.setText(text.title);
		radio.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
		// SWT radios also fire Selection when they lose selection, so the getSelection check keeps
		// the listener to the newly chosen button.
		radio.addListener(SWT.Selection, e -> {
			if (radio.getSelection() && onSelect != null) {
				onSelect.accept(this);
			}
		});
		description = new Label(this, SWT.WRAP);
		description.setText(text.description);
		GridData indent = new GridData(SWT.FILL, SWT.TOP, true, false);
		indent.horizontalIndent = 20;
		description.setLayoutData(indent);
		if (StringUtils.isNotEmpty(text.note)) {
			Label note = new Label(this, SWT.WRAP);
			note.setText(text.note);
			GridData noteIndent = new GridData(SWT.FILL, SWT.TOP, true, false);
			noteIndent.horizontalIndent = 20;
			note.setLayoutData(noteIndent);
		}
	}

	public void setSelected(boolean selected) {
		radio.setSelection(selected);
	}

	/**
	 * Sends Selection without changing the radio, so the listener runs only if the radio is
	 * already selected, e.g. after setSelected(true).
	 */
	public void fireSelection() {
		radio.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void onSelect(Consumer<OptionButton> listener) {
		this.onSelect = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		radio.setEnabled(enabled);
		description.setEnabled(enabled);
	}
}
