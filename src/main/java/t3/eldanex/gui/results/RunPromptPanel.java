/*
 * Shows a wrapping, centred message above a Run button that calls the given callback; setMessage
 * replaces the message afterwards.
 */
package t3.eldanex.gui.results;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The content of an output panel with no results: a message and a button that runs the output.
 */
public class RunPromptPanel extends Composite {

	private final Label messageLabel;

	public RunPromptPanel(final Composite parent, final Runnable onRun) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.swtDefaults().margins(10, 10).build());
		// SWT.WRAP breaks long messages across lines within the panel's width.
		messageLabel = new Label(this, SWT.WRAP | SWT.CENTER);
		messageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.END).grab(true, true).build());
		final Button runButton = new Button(this, SWT.PUSH);
		runButton.setText("Run");
		runButton.setImage(ColorPalette.getImage(IconKey.Run));
		// The label aligns to the bottom of its cell and the button to the top, so both grab
		// height and sit together in the middle.
		runButton.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
		runButton.addListener(SWT.Selection, e -> {
			// With a null callback the button does nothing.
			if (onRun != null) {
				onRun.run();
			}
		});
	}

	public void setMessage(final String message) {
		// A null message clears the label; the layout then measures it again.
		messageLabel.setText(message == null ? "" : message);
		layout(true);
	}
}
