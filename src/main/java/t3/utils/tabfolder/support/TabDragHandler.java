/*
 * Lets the user drag a tab within a tab folder, between folders, or out of them. install adds this
 * handler to a folder for mouse down, move and up. A left press arms a possible drag and captures
 * the mouse. Moves past a small distance pick the tab under the start point and track the folder
 * under the cursor and its drop index. A left release then moves the tab to that folder and index,
 * or detaches it at the last screen point. All drag state lives in fields and is cleared by
 * resetDrag after each gesture.
 */
package t3.utils.tabfolder.support;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.DisplayDpi;

public final class TabDragHandler implements Listener {
	private static final int DRAG_THRESHOLD = 10;

	private Point dragStart;
	private final DockManager folder;
	private TabFolder targetFolder;
	private boolean dragging;
	private int dropIndex;
	private Point dropPoint;
	private TabFolder sourceFolder;
	private int sourceIndex;
	private int tabIndex;
	/**
	 * Drag cursors, one per display; each is created on first use and disposed in dispose.
	 */
	private HashMap dragCursors = new HashMap();

	/**
	 * The shell last activated during the drag, so setActive is called only when the cursor enters
	 * a different shell.
	 */
	private Shell activeShell = null;

	public TabDragHandler(DockManager cheatSheetFolder) {
		this.folder = cheatSheetFolder;
	}

	@Override
	public void handleEvent(Event event) {
		if(event.type == SWT.MouseDown) {
			// Any other button, or a press while a drag is already running, clears all drag state.
			if(event.button != 1 || !this.beginDrag(event))
				this.resetDrag();
		} else if(event.type == SWT.MouseMove) {
			// A move with no button or modifier held, or without an armed start point, ends the
			// gesture.
			if(event.stateMask != 0 && this.dragStart != null)
				this.updateDrag(event);
			else
				this.resetDrag();
		} else if(event.type == SWT.MouseUp) {
			if(event.button == 1)
				this.endDrag(event);
			else
				this.resetDrag();
		}
	}

	private void resetDrag() {
		if(this.sourceFolder != null) {
			if(!this.sourceFolder.isDisposed()) {
				this.sourceFolder.setCursor(null);
				this.sourceFolder.setCapture(false);
			}

			this.sourceFolder.setDragging(false);
			this.sourceFolder = null;
		}

		if(this.targetFolder != null) {
			this.targetFolder.clearDropIndicator();
			this.targetFolder = null;
		}

		this.dropPoint = null;
		this.dragStart = null;
		this.dragging = false;
		this.sourceIndex = -1;
		this.tabIndex = -1;
		this.dropIndex = -1;
		this.activeShell = null;
	}

	public void install(TabFolder sheetFolder) {
		sheetFolder.addListener(SWT.MouseDown, this);
		sheetFolder.addListener(SWT.MouseMove, this);
		sheetFolder.addListener(SWT.MouseUp, this);
	}

	private boolean beginDrag(Event event) {
		TabFolder sheetFolder = (TabFolder)event.widget;
		// A drag is armed only if neither this folder nor the handler is already dragging. The
		// capture keeps move and up events coming to this folder when the pointer leaves it.
		if(!sheetFolder.isDragging() && this.sourceFolder == null) {
			this.dragStart = new Point(event.x, event.y);
			sheetFolder.setCapture(true);
			return true;
		} else
			return false;
	}

	private void updateDrag(Event event) {
		if(!this.dragging) {
			// Example: a move from (5,5) to (11,12) gives 36 + 49 = 85, below 100, so no drag
			// starts; a move to (13,11) gives 64 + 36 = 100, and the drag begins.
			int dx = this.dragStart.x - event.x;
			int dy = this.dragStart.y - event.y;
			// ignore moves closer than the drag threshold (squared distance)
			if(dx * dx + dy * dy < 100)
				return;

			TabFolder sheetFolder = (TabFolder)event.widget;
			DockTabItem tabItem = sheetFolder.getDTabAt(this.dragStart);
			// Pressing outside any tab, or on a tab that is not draggable, cancels the gesture.
			if(tabItem == null || !tabItem.isDraggable()) {
				resetDrag();
				return;
			}

			this.sourceFolder = sheetFolder;
			this.sourceFolder.setDragging(true);
			// The source folder and the tab are kept as indexes, and endDrag looks the tab up
			// again by them.
			this.sourceIndex = sheetFolder.getOwner().getFolders().indexOf(sheetFolder);
			this.tabIndex = sheetFolder.indexOf(tabItem);
			this.dragging = true;
		}

		final Control cursorControl = event.display.getCursorControl();

		if(cursorControl != null) {
			// Activate the shell under the cursor.
			final Shell shell = cursorControl.getShell();
			if(shell != null && shell != activeShell) {
				shell.setActive();
				activeShell = shell;
			}
		}

		TabFolder targetCandidate = null;

		// Walks up from the control under the cursor to the nearest tab folder, stopping at its
		// shell.
		for(Control control = cursorControl; control != null; control = control.getParent()) {
			if(control instanceof TabFolder) {
				targetCandidate = (TabFolder)control;
				break;
			}

			if(control instanceof Shell)
				break;
		}

		// The event point is mapped to screen coordinates and then made relative to the candidate
		// folder.
		Point mapped = event.display.map((Control)event.widget, null, event.x, event.y);
		if(targetCandidate != null) {
			Point dragPoint = targetCandidate.getScreenLocation();
			dragPoint.x = mapped.x - dragPoint.x;
			dragPoint.y = mapped.y - dragPoint.y;
			int lineHeight = targetCandidate.getTabHeight();
			Rectangle bounds = targetCandidate.getBounds();
			// The hit area is the tab row, widened by one tab height to the left and starting one
			// tab height above the folder. With a tab height of 24 and a folder width of 400, it
			// spans x from -24 to 400 and y from -24 to 24.
			bounds.width += lineHeight;
			bounds.height = 2 * lineHeight;
			bounds.x = -lineHeight;
			bounds.y = -lineHeight;
			if(bounds.contains(dragPoint)) {
				// updateDropIndicator shows the marker and returns the index the tab would take.
				this.dropIndex = targetCandidate.updateDropIndicator(dragPoint);
				this.targetFolder = targetCandidate;
				this.dropPoint = dragPoint;
				this.sourceFolder.setCursor(getDragCursor(event.display));
				return;
			}
		}

		// Outside any folder's tab row, the indicator is removed and the screen point is kept, so
		// the tab can be detached there.
		if(this.targetFolder != null) {
			this.targetFolder.clearDropIndicator();
			this.targetFolder = null;
		}

		this.sourceFolder.setCursor(getDragCursor(event.display));
		this.dropPoint = mapped;
	}

	public void dispose() {
		for(final Object cursorObj : dragCursors.values()) {
			Cursor cursor = (Cursor)cursorObj;
			Logger.debug("disposing drag cursor");
			// Each failure is ignored, so the remaining cursors are still disposed.
			try {
				cursor.dispose();
			} catch(Exception e) {
			}
		}
	}

	private Cursor getDragCursor(Display display) {
		Cursor ret = (Cursor)dragCursors.get(display);
		if(ret == null) {
			Logger.debug("Creating drag cursor");
			ret = new Cursor(display, ColorPalette.get(IconKey.File).getImageData(), 0, 0);
			this.dragCursors.put(display, ret);
		}
		return ret;
	}

	private void endDrag(Event event) {
		if(event.widget instanceof TabFolder) {
			if(!DisplayDpi.isInvalid(event.widget))
				((TabFolder)event.widget).setCapture(false);
		}

		if(this.sourceFolder != null && this.sourceFolder.isDragging() && this.dragging) {
			// The tab is fetched again by its saved indexes; if the folder now has too few tabs,
			// the drop is dropped.
			final DockTabItem[] items = ((TabFolder)this.folder.getFolders().get(this.sourceIndex)).getItems();
			if(items.length <= this.tabIndex) {
				resetDrag();
				return;
			}

			DockTabItem sheet = items[this.tabIndex];
			// A drop over a folder's tab row moves the tab into that folder; otherwise the tab is
			// detached at the last screen point.
			if(this.targetFolder != null && this.dropPoint != null)
				this.folder.moveTab(sheet, this.targetFolder, this.dropIndex);
			else
				this.folder.detachTab(sheet, this.dropPoint);

			this.sourceFolder.setDragging(false);
			// State is cleared before the callback so tabChanged sees no drag in progress.
			this.resetDrag();
			this.folder.tabChanged(sheet);
		} else
			resetDrag();
	}
}
