/*
 * Animates a busy arc with a display timer that reschedules itself: start queues nextFrame, each
 * frame steps the angle, redraws and queues itself again, and stop cancels the queued frame and
 * redraws so that paint leaves the canvas blank.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A busy indicator: a turning arc, drawn while started and blank while stopped.
 */
public class Spinner extends Canvas {

	private static final int FRAME_MILLIS = 80;
	private static final int STEP_DEGREES = 30;

	private final int size;
	/**
	 * Kept as one instance because timerExec(-1, ...) cancels only the runnable that was queued.
	 */
	private final Runnable nextFrame = this::nextFrame;
	private boolean running;
	private int angle;

	public Spinner(Composite parent, int style, AnimatedImage image) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.size = image.getSize();
		addPaintListener(e -> paint(e.gc));
	}

	public void start() {
		if (isDisposed() || running) {
			return;
		}
		running = true;
		getDisplay().timerExec(FRAME_MILLIS, nextFrame);
	}

	public void stop() {
		running = false;
		if (!isDisposed()) {
			getDisplay().timerExec(-1, nextFrame);
			redraw();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? size : wHint, hHint == SWT.DEFAULT ? size : hHint);
	}

	private void nextFrame() {
		if (!running || isDisposed()) {
			return;
		}
		// Steps backwards so the arc turns clockwise: 0 becomes 330, then 300.
		angle = (angle + 360 - STEP_DEGREES) % 360;
		redraw();
		getDisplay().timerExec(FRAME_MILLIS, nextFrame);
	}

	private void paint(GC gc) {
		if (!running) {
			return;
		}
		int line = Math.max(2, size / 8);
		gc.setAntialias(SWT.ON);
		gc.setLineWidth(line);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		// Inset by half the stroke so the line stays inside size, e.g. size 16 gives stroke 2 and
		// a 14 by 14 box at 1,1.
		gc.drawArc(line / 2, line / 2, size - line, size - line, angle, 270);
	}
}
