/*
 * Tab strip for the dock: a TabbedSections subclass whose items are DockTabItems, with typed
 * accessors and inherited item getters overridden to return that type. During a drag,
 * updateDropIndicator maps the mouse to an insert index and stores a drop point, which a paint
 * listener draws as a marker. The addPaintListener override keeps that listener last, and
 * clearDropIndicator removes the marker. focusTab activates, through the owning DockManager, the
 * tab that contains the focused control.
 */
package t3.utils.tabfolder.support;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.utils.ConnectionOpener;
import app.utils.TabFocusable;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.TabbedSections;

/**
 * A tabbed pane that contains other containers as tab components.
 */

public final class TabFolder extends TabbedSections implements TabFocusable {

	/**
	 * Counts the folders created so far; the third folder gets serial 2 and prints as DTF.2.
	 */
	private static int instanceCount = 0;
	private final int serial = instanceCount++;
	private final DockManager owner;
	private boolean dragging = false;
	
	private int tabHeight;
	private Point dropPoint = null;
	

	TabFolder(DockManager owner, Composite composite) {
		super(composite, false);
		this.owner = owner;
		
		this.addPaintListener(this::paintDropIndicator);
		owner.getListenerRegistry().install(this);	
	}
	
	/**
	 * Paints a little red arc over the "insert here" postion while dragging.
	 */
	
	private void paintDropIndicator(PaintEvent e) {
		// Nothing is drawn outside a drag, while dropPoint is null.
		if (dropPoint == null) {
			return;
		}
		
		GC gc = e.gc;
		gc.setBackground(Theme.getColor("tab-drag-indicator", ThemeColors.rgb(235, 87, 87)));
		
		// Draws two dots of a display-scaled diameter, one at the tab's bottom and one at its top,
		// joined by a one-pixel line. With diameter 5 and tabHeight 24, the dots cover y-5..y and
		// y-24..y-19, and the line starts at y-22 and runs for 19 pixels.
		int diameter = DisplayDpi.scale(5);
		gc.fillArc(dropPoint.x - diameter / 2, dropPoint.y - diameter, diameter, diameter, 0, 360);
		gc.fillArc(dropPoint.x - diameter / 2, dropPoint.y - tabHeight, diameter, diameter, 0, 360);
		gc.fillRectangle(dropPoint.x, dropPoint.y - tabHeight + diameter / 2, DisplayDpi.scale(1), tabHeight - diameter);
	}
	
	/**
	 * To ensure the drop indicator is always above other paint operations,
	 * {@link #paintDropIndicator(PaintEvent)} is added to our list of listeners
	 * again after the new listener.
	 */
	@Override
	public void addPaintListener(PaintListener listener) {
		removePaintListener(this::paintDropIndicator);
		super.addPaintListener(listener);
		super.addPaintListener(this::paintDropIndicator);
	}
	
	public Point getScreenLocation() {
		return getParent().toDisplay(getLocation());
	}
	
	/**
	 * Returns the insert index. An empty folder gives 0 and no marker. Otherwise the result is the
	 * hovered tab's index when the mouse is in its left half, and one more in its right half; a
	 * mouse outside every tab counts as being over the last tab. For example, the right half of
	 * tab 2 gives 3, with the marker at that tab's right edge. A null mouse clears the marker and
	 * returns -1.
	 */
	int updateDropIndicator(Point mouse) {
		int index = -1;
		Point dropPoint;
		
		if (mouse != null) {
			CTabItem tabUnderCursor;
			
			if (getItemCount() == 0) {
				index = 0;
				dropPoint = null;
			} else {
				tabUnderCursor = getDTabAt(mouse);
				if (tabUnderCursor == null) {
					tabUnderCursor = getDTab(getItemCount() - 1);
				}
				index = indexOf(tabUnderCursor);
				
				Rectangle tabBounds = tabUnderCursor.getBounds();
				int width = tabBounds.width / 2;
				Rectangle nearLeft = new Rectangle(tabBounds.x, tabBounds.y, width, tabBounds.height);
				
				if (nearLeft.contains(mouse)) {
					dropPoint = new Point(tabBounds.x, tabBounds.y + tabBounds.height);
				} else {
					dropPoint = new Point(tabBounds.x + tabBounds.width, tabBounds.y + tabBounds.height);
					index++;
				}
				
				tabHeight = tabBounds.height;
			}
		} else {
			dropPoint = null;
		}

		// Repaints only when the marker really changes; the points are compared by value because
		// each call builds a new Point.
		if (this.dropPoint != dropPoint && (this.dropPoint == null || !this.dropPoint.equals(dropPoint))) {
			this.dropPoint = dropPoint;
			this.redraw();
		}
		
		return index;
	}
	
	void clearDropIndicator() {
		this.dropPoint = null;
		this.redraw();
	}
	
	@Override
	public String toString() {
		return "DTF." + serial;
	}
	
	public DockTabItem getSelectedDTab() {
		return (DockTabItem) super.getSelection();
	}

	public DockTabItem getSelectedItem() {
		return getSelectedDTab();
	}
	
	/**
	 * Each inherited item is cast to DockTabItem, so a plain CTabItem in this folder would throw
	 * ClassCastException.
	 */
	public DockTabItem[] getDTabs() {
		CTabItem[] source = super.getItems();
		return Arrays.asList(source)
				.stream()
				.map( (tab) -> {
					return (DockTabItem)tab;
				} )
				.collect(Collectors.toList())
				.toArray(new DockTabItem[source.length])
		;
	}
	
	public DockTabItem getDTabAt(Point point) {
		return (DockTabItem) super.getItem(point);
	}

	public DockTabItem getDTab(int index) {
		return (DockTabItem) super.getItem(index);
	}
		
	@Override
	public void focusTab() {
		// Walks up from the focused control to the first TabContent the dock knows. If none
		// matches, the first tab of this folder is activated, and an empty folder does nothing.
		Control c = Display.getCurrent().getFocusControl();
		// Walk up from the focused control to the tab content that contains it.
		while (
			c != null 
			&& !c.isDisposed()
		) {
			if (c instanceof TabContent) {
				TabContent focusedTab = (TabContent)c;
				DockTabItem tab = owner.findTab(focusedTab);
				if (tab != null) {
					owner.setActiveTab(tab);
					return;
				}
			}
			c = c.getParent();
		}
		
		DockTabItem[] tabs = getDTabs();
		if (tabs.length > 0) {
			owner.setActiveTab(tabs[0]);
		}
	}
	
	public DockManager getOwner() {
		return owner;
	}

	public DockManager getDock() {
		return owner;
	}

	public DockManager getDockManager() {
		return owner;
	}

	public DockTabItem[] getDockTabItems() {
		return getDTabs();
	}
	
	/**
	 * True only when ConnectionOpener.canClose agrees for each tab, and also true for an empty
	 * folder.
	 */
	public boolean allTabsReady() {
		for (DockTabItem tab : getDTabs()) {
			if (!ConnectionOpener.canClose(tab)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Matches controls by identity and returns null when the control belongs to no tab in this
	 * folder.
	 */
	public DockTabItem findTab(TabContent control) {
		for (DockTabItem tab : getDTabs()) {
			if (tab.getTabControl() == control) {
				return tab;
			}
		}
		
		return null;
	}

	boolean isDragging() {
		return dragging;
	}

	void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	//
	//	Inherited
	//

	@Override
	public CTabItem getSelection() {
		return getSelectedDTab();
	}

	/**
	 * These overrides route the inherited getters to the typed versions. The typed versions call
	 * super, so they do not recurse back into these overrides.
	 */
	@Override
	public DockTabItem[] getItems() {
		return getDTabs();
	}

	@Override
	public CTabItem getItem(Point point) {
		return getDTabAt(point);
	}

	@Override
	public CTabItem getItem(int index) {
		return getDTab(index);
	}
}
