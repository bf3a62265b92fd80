/*
 * Shows a centred status label above a Stop button that calls the given callback, and lets the
 * label be rewritten with the run's start time once that is known.
 */
package t3.eldanex.gui.results;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The content of an output panel while its pipeline runs: when it started and a button that stops it.
 */
public class ExecutingPanel extends Composite {

	/**
	 * Kept as a field so that setStartTime can replace the text set at construction.
	 */
	private final Label startLabel;

	public ExecutingPanel(final Composite parent, final Runnable onStop) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.swtDefaults().margins(10, 10).build());
		startLabel = new Label(this, SWT.CENTER);
		startLabel.setText("Executing...");
		// Both rows grab extra height, with the label pinned to the bottom of its cell and the
		// button to the top of its cell, so the pair meets in the vertical middle of the panel.
		startLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.END).grab(true, true).build());
		final Button stopButton = new Button(this, SWT.PUSH);
		stopButton.setText("Stop");
		stopButton.setImage(ColorPalette.getImage(IconKey.Cancel));
		stopButton.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
		stopButton.addListener(SWT.Selection, e -> {
			// With a null callback the button does nothing.
			if (onStop != null) {
				onStop.run();
			}
		});
	}

	public void setStartTime(final LocalDateTime startTime) {
		// HH is the 24-hour clock, so a start at 14:05:09 reads "Executing since 14:05:09...". A
		// null startTime throws here.
		startLabel.setText("Executing since " + startTime.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "...");
		// The new text is longer, so the label is measured again.
		layout(true);
	}
}
