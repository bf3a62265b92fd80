package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * Decides which user actions open a cell editor in a viewer: tabbing between cells and programmatic edits always
 * do; a click, a double click and one key do as configured.
 */
public class ViewerEditorSupport extends ColumnViewerEditorActivationStrategy {

	private final boolean onClick;
	private final boolean onDoubleClick;
	private final int activationKey;

	/**
	 * Double click or Enter opens the editor.
	 */
	public ViewerEditorSupport(ColumnViewer viewer) {
		// Not on a single click; SWT.CR is the key code of Enter.
		this(viewer, false, true, SWT.CR);
	}

	public ViewerEditorSupport(ColumnViewer viewer, boolean onClick, boolean onDoubleClick, int activationKey) {
		super(viewer);
		this.onClick = onClick;
		this.onDoubleClick = onDoubleClick;
		this.activationKey = activationKey;
	}

	@Override
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
		switch (event.eventType) {
			// These open the editor whatever the options are.
			case ColumnViewerEditorActivationEvent.TRAVERSAL:
			case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
				return true;
			case ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION:
				return onClick;
			case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
				return onDoubleClick;
			case ColumnViewerEditorActivationEvent.KEY_PRESSED:
				// Compared with the key code alone, so one key opens the editor whatever modifiers
				// are held.
				return event.keyCode == activationKey;
			default:
				// Any other event type never opens an editor.
				return false;
		}
	}
}
