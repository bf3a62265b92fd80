/*
 * Progress page stacked in the analysis page's parentComposite: reset prepares it before a run,
 * updateProgress moves the bar and rewrites the text, and appendStatus adds to the log. Its cancel
 * button's listener is given this panel.
 */
package app.analysis.ui;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shown while an analysis runs: its progress, a status log and the button that cancels it.
 */
class RunStatusPanel extends Composite {
	final AnalysisPage owner;
	private final ProgressBar progressBar;
	private final Text statusText;

	RunStatusPanel(AnalysisPage owner) {
		// The parent must be owner.parentComposite so that its StackLayout can bring this panel to
		// the top.
		super(owner.parentComposite, SWT.NONE);
		this.owner = owner;
		setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8, 8, 8).numColumns(2).create());
		progressBar = new ProgressBar(this, SWT.HORIZONTAL);
		progressBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Button cancelButton = new Button(this, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new CancelAnalysisListener(this));
		statusText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		statusText.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, true).create());
	}

	void reset() {
		progressBar.setSelection(0);
		// Both reset and updateProgress replace the whole text, so anything appended before them
		// is overwritten.
		statusText.setText("Analyzing ...");
	}

	void appendStatus(String text) {
		statusText.append(text);
	}

	void updateProgress(int processed, long total) {
		// The maximum is clamped to the range 1 to Integer.MAX_VALUE: a total of 0 gives 1, and a
		// total of 5,000,000,000 gives 2147483647.
		progressBar.setMaximum((int) Math.min(Integer.MAX_VALUE, Math.max(total, 1)));
		progressBar.setSelection(processed);
		NumberFormat numbers = NumberFormat.getNumberInstance(Locale.US);
		// For example, 1234 processed of 5000 reads "Analyzing ... 1,234 of 5,000 documents".
		statusText.setText("Analyzing ... " + numbers.format(processed) + " of " + numbers.format(total) + " documents");
	}
}
