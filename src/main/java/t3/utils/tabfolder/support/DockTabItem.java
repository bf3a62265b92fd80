package t3.utils.tabfolder.support;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import app.utils.ConnectionOpener;

/**
 * A tab of the dock. It holds a {@link TabContent} and can move to another folder, where a new tab takes its
 * place and its callbacks.
 */
public class DockTabItem extends StyledTabItem {

	private final boolean renamable;
	private boolean draggable = true;
	private boolean restoreAborted = false;
	private Color color;
	/**
	 * Copied to the replacement tab on every move; LinkedHashMap keeps insertion order.
	 */
	final Map<String, TabItemConsumer> namedCallbacks = new LinkedHashMap<>();
	private final List<ControlCallback> controlCallbacks = new ArrayList<>();

	DockTabItem(TabFolder parent, int index, boolean renamable) {
		super(parent, SWT.CLOSE, index);
		this.renamable = renamable;
	}

	/**
	 * Drops the unsaved-changes mark (a trailing "*") from the title.
	 */
	public void markSaved() {
		String text = getText();
		// Only one trailing star is removed; a title without one is left as it is.
		if (text.endsWith("*")) {
			setText(text.substring(0, text.length() - 1));
		}
	}

	/**
	 * Shows the styled title on the tab.
	 */
	public void setTitle(StyledString title) {
		setStyledText(title);
	}

	public TabFolder getTabFolder() {
		return (TabFolder) getParent();
	}

	public TabContent getTabControl() {
		// a tab being disposed holds no content any more
		Control control = isDisposed() ? null : getControl();
		return control instanceof TabContent ? (TabContent) control : null;
	}

	public boolean isRenamable() {
		return renamable;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		// The folder repaints so the new colour shows.
		getParent().redraw();
	}

	public StyleRange[] getStyleRanges() {
		return getStyleRangesCopy();
	}

	void setRestoreAborted(boolean restoreAborted) {
		this.restoreAborted = restoreAborted;
	}

	public void setStyledToolTipText(StyledString text) {
		applyTooltip(text);
	}

	/**
	 * Closes the tab; unless forced, only when its content agrees.
	 */
	public void close(boolean force) {
		// Tabs already disposed are skipped; force bypasses the ConnectionOpener check.
		if (!isDisposed() && (force || ConnectionOpener.canClose(this)))
			dispose();
	}

	/**
	 * Disposes the tab with its content; a tab that moved to another folder no longer holds its content.
	 */
	@Override
	public void dispose() {
		// Fetched before super.dispose(), since SWT throws when a disposed item is asked. Null
		// when the item is already disposed.
		Control control = isDisposed() ? null : getControl();
		super.dispose();
		// Content that was disposed elsewhere is skipped.
		if (control != null && !control.isDisposed())
			control.dispose();
	}

	/**
	 * Selects the tab and makes it the active one of its dock; with focus, its content takes the focus too.
	 */
	public void activate(boolean focus) {
		select();
		getTabFolder().getOwner().selectTab(this);
		// A tab without content only gets selected.
		if (focus && getControl() != null)
			getControl().setFocus();
	}

	/**
	 * The callback is told the replacement whenever this tab moves to another folder.
	 */
	public void addControlCallback(ControlCallback callback) {
		controlCallbacks.add(callback);
	}

	public void addActivationListener(ControlCallback callback) {
		addControlCallback(callback);
	}

	void addListenerFactory(ListenerFactory factory) {
		Pair<Integer, Listener> p = factory.apply(this);
		addListener(p.getFirst(), p.getSecond());
	}

	void addDisposeCallback(DisposeListenerFactory factory) {
		addDisposeListener(factory.apply(this));
	}

	void transferToFolder(TabFolder target) {
		transferTo(target, -1);
	}

	/**
	 * Moves the tab to the position of the target folder (appends when negative): a new tab there takes this one's
	 * content, text, look and callbacks (the target dock adds its own listeners), is selected, and this one is disposed.
	 */
	void transferTo(TabFolder target, int position) {
		Control control = getControl();
		// Detached first, so the dispose at the end cannot take the content now shown by the new
		// tab.
		setControl(null);
		DockTabItem tab = target.getOwner().addTab(target, position, renamable);
		tab.setText(getText());
		tab.setStyleRanges(getStyleRangesCopy());
		tab.setToolTipText(getToolTipText());
		tab.setImage(getImage());
		tab.setShowClose(getShowClose());
		tab.color = color;
		tab.draggable = draggable;
		tab.restoreAborted = restoreAborted;
		tab.namedCallbacks.putAll(namedCallbacks);
		tab.controlCallbacks.addAll(controlCallbacks);
		if (control != null) {
			// Reparented into the target folder before the new tab shows it.
			control.setParent(target);
			tab.setControl(control);
		}
		// Iterates over a copy, so a callback may add callbacks. Callbacks see this tab before it
		// is disposed.
		new ArrayList<>(controlCallbacks).forEach(c -> c.accept(this, tab));
		dispose();
		// Selected only after this tab is gone.
		target.setSelection(tab);
		target.getOwner().setActiveTab(tab);
	}
}
