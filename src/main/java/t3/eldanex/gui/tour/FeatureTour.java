/*
 * Keeps one tour at a time, replaced by init, and collects steps by index before the tour window
 * opens asynchronously after the first addStep. Showing a step clears earlier highlights, runs the
 * step's action (which may add new highlights as paint listeners), updates the label and buttons,
 * and moves the window. Time on each step adds up across visits, and the window's dispose listener
 * closes out the current step and reports the totals.
 */
package t3.eldanex.gui.tour;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.telemetry.TelemetryLogger;

/**
 * A guided tour over a window: a small window walks through numbered steps, each of which may highlight a part of the
 * window it belongs to. When the tour closes, the time spent on each step is reported to telemetry.
 */
public class FeatureTour {
	private static FeatureTour instance;

	private final Shell parent;
	/**
	 * TreeMap orders steps by ascending index whatever the order they were added in; a second step
	 * at the same index replaces the first.
	 */
	private final Map<Integer, Step> steps = new TreeMap<>();
	private final List<Highlight> highlights = new ArrayList<>();
	private List<Step> order;
	private Shell window;
	private Label stepLabel;
	private Button backButton;
	private Button nextButton;
	/**
	 * Position in order, not the map key; keys need not be contiguous, so keys 2, 5 and 9 show as
	 * steps 1 to 3.
	 */
	private int current;
	private long shownAt;
	/**
	 * Milliseconds per position in order, summed over every visit to that step.
	 */
	private long[] timeSpent;

	private FeatureTour(Shell parent) {
		this.parent = parent;
	}

	/**
	 * Starts a new tour over the window, closing the one before.
	 */
	public static void init(Shell parent) {
		// Disposing the old window fires its dispose listener, so the previous tour reports its
		// times before it is replaced.
		if (instance != null && instance.window != null && !instance.window.isDisposed()) {
			instance.window.dispose();
		}
		instance = new FeatureTour(parent);
	}

	public static FeatureTour getInstance() {
		return instance;
	}

	/**
	 * Adds a step: the action runs when the step is shown, and the tour window is placed next to the anchor (centred
	 * on the window when null). The tour opens once the steps added in this turn of the event loop are in.
	 */
	public void addStep(int index, Runnable action, Control anchor) {
		// Only the first step schedules open; steps added later in the same event-loop turn are in
		// the map when open runs. Steps added after open do not join order.
		if (steps.isEmpty()) {
			parent.getDisplay().asyncExec(this::open);
		}
		steps.put(index, new Step(action, anchor));
	}

	public void highlight(Control control) {
		Composite owner = control.getParent();
		PaintListener listener = e -> {
			if (control.isDisposed()) {
				return;
			}
			Rectangle b = control.getBounds();
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_LIST_SELECTION));
			e.gc.setLineWidth(3);
			// The listener paints on the control's parent, where getBounds is expressed, drawing a
			// 3-pixel frame just outside the control.
			e.gc.drawRectangle(b.x - 2, b.y - 2, b.width + 3, b.height + 3);
		};
		addHighlight(owner, listener);
	}

	public void highlightToolBar(ToolBar toolBar) {
		highlight(toolBar);
	}

	public void highlightPanel(Composite panel) {
		highlight(panel);
	}

	public void highlightAppWindow() {
		PaintListener listener = e -> {
			Rectangle b = parent.getClientArea();
			e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_LIST_SELECTION));
			e.gc.setLineWidth(6);
			// Paints on the shell itself, framing its client area.
			e.gc.drawRectangle(b.x + 2, b.y + 2, b.width - 5, b.height - 5);
		};
		addHighlight(parent, listener);
	}

	public void clearHighlights() {
		for (Highlight h : highlights) {
			// Owners disposed since the highlight was added are skipped; redraw erases the frame
			// from the rest.
			if (!h.owner.isDisposed()) {
				h.owner.removePaintListener(h.listener);
				h.owner.redraw();
			}
		}
		highlights.clear();
	}

	private void addHighlight(Composite owner, PaintListener listener) {
		owner.addPaintListener(listener);
		highlights.add(new Highlight(owner, listener));
		owner.redraw();
	}

	private void open() {
		// Does nothing if init has replaced this tour since open was scheduled, the shell is gone,
		// or there are no steps.
		if (instance != this || parent.isDisposed() || steps.isEmpty()) {
			return;
		}
		order = new ArrayList<>(steps.values());
		// Sized once from the steps present when the window opens.
		timeSpent = new long[order.size()];

		window = new Shell(parent, SWT.TOOL | SWT.TITLE | SWT.CLOSE);
		window.setText("Feature Tour");
		window.setLayout(new GridLayout(3, false));

		Canvas slide = new Canvas(window, SWT.BORDER);
		slide.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		((GridData) slide.getLayoutData()).widthHint = 320;
		((GridData) slide.getLayoutData()).heightHint = 180;

		stepLabel = new Label(window, SWT.NONE);
		stepLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		backButton = new Button(window, SWT.PUSH);
		backButton.setText("Back");
		backButton.addListener(SWT.Selection, e -> show(current - 1));
		nextButton = new Button(window, SWT.PUSH);
		nextButton.addListener(SWT.Selection, e -> {
			// On the last step the button acts as Finish and disposes the window, which runs
			// finish.
			if (current < order.size() - 1) {
				show(current + 1);
			} else {
				window.dispose();
			}
		});
		// Finish, the close box and a later init all end here, since each disposes the window.
		window.addListener(SWT.Dispose, e -> finish());

		current = 0;
		shownAt = System.currentTimeMillis();
		showCurrent();
		window.open();
	}

	private void show(int index) {
		// Credits the time since the step was shown to the step being left, before switching.
		timeSpent[current] += System.currentTimeMillis() - shownAt;
		current = index;
		shownAt = System.currentTimeMillis();
		showCurrent();
	}

	private void showCurrent() {
		Step step = order.get(current);
		clearHighlights();
		step.action.run();
		stepLabel.setText("Step " + (current + 1) + " of " + order.size());
		backButton.setEnabled(current > 0);
		nextButton.setText(current < order.size() - 1 ? "Next" : "Finish");
		// Packing first is needed because the location is computed from the packed size.
		window.pack();
		window.setLocation(locationFor(step.anchor, window.getSize()));
	}

	private Point locationFor(Control anchor, Point size) {
		if (anchor != null && !anchor.isDisposed() && anchor.isVisible()) {
			Rectangle b = anchor.getDisplay().map(anchor.getParent(), null, anchor.getBounds());
			// Centres the window over the anchor in display coordinates, never starting left of or
			// above it; an anchor 200 wide and a window 320 wide give an x offset of max(0, -60) =
			// 0.
			return new Point(b.x + Math.max(0, (b.width - size.x) / 2), b.y + Math.max(0, (b.height - size.y) / 2));
		}
		Rectangle p = parent.getBounds();
		// Without a visible anchor the window is centred over the parent shell, with no clamping.
		return new Point(p.x + (p.width - size.x) / 2, p.y + (p.height - size.y) / 2);
	}

	private void finish() {
		// Adds the open time of the step showing at close, then removes all highlights before
		// reporting.
		timeSpent[current] += System.currentTimeMillis() - shownAt;
		clearHighlights();
		TelemetryLogger.INSTANCE.logFeatureTourUsage(this, timeSpent);
	}

	private static final class Step {
		final Runnable action;
		final Control anchor;

		Step(Runnable action, Control anchor) {
			this.action = action;
			this.anchor = anchor;
		}
	}

	private static final class Highlight {
		final Composite owner;
		final PaintListener listener;

		Highlight(Composite owner, PaintListener listener) {
			this.owner = owner;
			this.listener = listener;
		}
	}
}
