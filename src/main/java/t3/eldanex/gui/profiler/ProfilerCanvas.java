/*
 * Draws a pill-shaped switch whose knob sits left when off and right when on, and flips it on
 * mouse-up while enabled. Toggling flips the state first and then tells the toggle listeners
 * through a SelectionEvent. Any listener may veto by clearing doit, which skips the remaining
 * listeners and flips the state back. setOn changes the state without telling listeners. The two
 * colours it creates are handed to dispose listeners when the canvas is built.
 */
package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * An on/off switch drawn on a canvas. A click flips it and tells the toggle listeners; a listener that sets
 * {@code doit} to false keeps the previous state.
 */
class ProfilerCanvas extends Canvas {

	private static final int WIDTH = 40;
	private static final int HEIGHT = 20;

	private final List<SelectionListener> toggleListeners = new ArrayList<>();
	private final Color onColor = new Color(46, 160, 67);
	private final Color offColor = new Color(160, 160, 160);
	private boolean on;
	/**
	 * Set from outside this class and read by paint to decide whether to draw the outline.
	 */
	boolean hovered;

	ProfilerCanvas(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new ProfilerPaintListener(this));
		addMouseTrackListener(new ProfilerHoverListener(this));
		addDisposeListener(new ProfilerDisposeListener(onColor));
		addDisposeListener(new ProfilerDisposeListener(offColor));
		addListener(SWT.MouseUp, e -> {
			if (isEnabled()) {
				toggle(e);
			}
		});
	}

	/**
	 * Skips null and already disposed resources, so a second call does nothing.
	 */
	static void disposeResource(Resource resource) {
		if (resource != null && !resource.isDisposed()) {
			resource.dispose();
		}
	}

	void addToggleListener(SelectionListener listener) {
		toggleListeners.add(listener);
	}

	void setOn(boolean on) {
		this.on = on;
		redraw();
	}

	boolean isSelected() {
		return on;
	}

	void toggle(Event cause) {
		// The flip comes before notifying, so listeners reading isSelected see the new state.
		on = !on;
		Event event = new Event();
		event.widget = this;
		event.display = getDisplay();
		// A programmatic toggle with no cause event gets time 0.
		event.time = cause == null ? 0 : cause.time;
		event.doit = true;
		SelectionEvent selection = new SelectionEvent(event);
		for (SelectionListener listener : new ArrayList<>(toggleListeners)) {
			listener.widgetSelected(selection);
			if (!selection.doit) {
				break;
			}
		}
		// A listener may dispose the switch, so the state and the redraw are only touched while it
		// is still alive.
		if (!selection.doit && !isDisposed()) {
			on = !on;
		}
		if (!isDisposed()) {
			redraw();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Returns 42 by 22 whatever the hints. The two spare pixels keep the outline, drawn up to
		// x=40 and y=20, from being clipped.
		return new Point(WIDTH + 2, HEIGHT + 2);
	}

	void paint(PaintEvent event) {
		GC gc = event.gc;
		gc.setAntialias(SWT.ON);
		// A disabled switch is drawn in the light shadow colour whatever its state.
		gc.setBackground(isEnabled() ? (on ? onColor : offColor) : getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRoundRectangle(0, 0, WIDTH, HEIGHT, HEIGHT, HEIGHT);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		int knob = HEIGHT - 4;
		// The knob is 16 wide (20-4). When on it starts at 40-16-2 = 22, and when off at 2, which
		// leaves a 2-pixel margin at either end.
		gc.fillOval(on ? WIDTH - knob - 2 : 2, 2, knob, knob);
		if (hovered && isEnabled()) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			gc.drawRoundRectangle(0, 0, WIDTH, HEIGHT, HEIGHT, HEIGHT);
		}
	}
}
