package t3.utils.swt;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Shown while a query runs: an indeterminate progress bar, the start time and a cancel button.
 */
public class ProgressPanel extends Composite {

	private final Label startLabel;

	/**
	 * @param showStartTime whether the start time is shown
	 * @param cancellable whether there is a cancel button, which runs {@code onCancel} and disables itself
	 */
	public ProgressPanel(Composite parent, int style, boolean showStartTime, boolean cancellable, Runnable onCancel) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		Composite center = new Composite(this, SWT.NONE);
		// The inner composite takes all the space and centres itself, so the controls sit in the
		// middle of the panel.
		center.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		center.setLayout(new GridLayout(1, false));
		new Label(center, SWT.NONE).setText("Running query...");
		ProgressBar bar = new ProgressBar(center, SWT.INDETERMINATE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		startLabel = new Label(center, SWT.NONE);
		// The label exists even when hidden, so setStartTime can always be called.
		startLabel.setVisible(showStartTime);
		if (cancellable) {
			Button cancel = new Button(center, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.addListener(SWT.Selection, e -> {
				// Disabled first, so onCancel runs at most once per panel.
				cancel.setEnabled(false);
				onCancel.run();
			});
		}
	}

	public void setStartTime(LocalDateTime startTime) {
		// HH is the 24-hour clock; e.g. "Started at 14:05:09".
		startLabel.setText("Started at " + startTime.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
		// Relayout because the label starts empty and needs room for its text.
		startLabel.getParent().layout(true);
	}
}
