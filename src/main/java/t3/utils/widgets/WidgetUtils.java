package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

/**
 * Small widget helpers: separator lines, context menus and borders.
 */
public final class WidgetUtils {

	private WidgetUtils() {
	}

	/**
	 * A horizontal line across a composite laid out in one column.
	 */
	public static Label addHorizontalLine(Composite parent) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Grabs extra width only, so the line spans the column without taking height.
		line.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		return line;
	}

	public static Label addVerticalLine(Composite parent, GridData layoutData) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
		line.setLayoutData(layoutData);
		return line;
	}

	/**
	 * Shows the menu as the context menu of the control and of its children.
	 */
	public static void attachMenu(Control control, Menu menu) {
		// Only children present now get the menu; controls added later do not.
		control.setMenu(menu);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				attachMenu(child, menu);
			}
		}
	}

	/**
	 * Draws the chosen sides of a border around the control's client area.
	 */
	public static void drawBorder(GC gc, Control control, boolean top, boolean right, boolean bottom, boolean left) {
		// A composite uses its client area; any other control uses its bounds, which are in its
		// parent's coordinates.
		Rectangle area = control instanceof Composite ? ((Composite) control).getClientArea() : control.getBounds();
		gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		// Minus one keeps the lines on the last pixel inside: x 0 and width 100 give x2 99.
		int x2 = area.x + area.width - 1;
		int y2 = area.y + area.height - 1;
		if (top) {
			gc.drawLine(area.x, area.y, x2, area.y);
		}
		if (right) {
			gc.drawLine(x2, area.y, x2, y2);
		}
		if (bottom) {
			gc.drawLine(area.x, y2, x2, y2);
		}
		if (left) {
			gc.drawLine(area.x, area.y, area.x, y2);
		}
	}
}
