package t3.utils.gui;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;

/**
 * A status bar label with the duration of the last query, e.g. "0.125 s"; its tooltip tells when the query started
 * and ended.
 */
public class ElapsedTimer {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final Label label;
	private LocalDateTime startTime;
	private LocalDateTime endTime;

	public ElapsedTimer(Composite parent, int style) {
		label = new Label(parent, style);
	}

	public ElapsedTimer build() {
		// Right-aligned and not grabbing space, so the label sits at the end of the status bar.
		label.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).grab(false, false).build());
		return this;
	}

	public void setStartTime(LocalDateTime startTime) {
		this.startTime = startTime;
		updateToolTip();
	}

	public void setEndTime(LocalDateTime endTime) {
		this.endTime = endTime;
		updateToolTip();
	}

	public void setDuration(Duration duration) {
		if (!label.isDisposed()) {
			label.setText(format(duration));
			// The layout is redone so the label takes the width of its new text.
			label.getParent().layout(true);
		}
	}

	/**
	 * Shows the duration; the start and end times are kept only when {@code keepTimes} is set.
	 */
	public void reset(Duration duration, boolean keepTimes) {
		// With keepTimes false the tooltip is removed, as no times remain.
		if (!keepTimes) {
			startTime = null;
			endTime = null;
		}
		setDuration(duration);
		updateToolTip();
	}

	/**
	 * Seconds are not split into minutes, e.g. 1250 ms gives "1.250 s" and 65 s gives "65.000 s".
	 * Null gives "".
	 */
	static String format(Duration duration) {
		if (duration == null) {
			return "";
		}
		return String.format("%d.%03d s", duration.getSeconds(), duration.toMillisPart());
	}

	private void updateToolTip() {
		if (label.isDisposed()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (startTime != null) {
			text.append("Started: ").append(TIME.format(startTime));
		}
		if (endTime != null) {
			text.append(text.length() > 0 ? "\n" : "").append("Ended: ").append(TIME.format(endTime));
		}
		// A null tooltip removes the tooltip.
		label.setToolTipText(text.length() > 0 ? text.toString() : null);
	}
}
