package utils.docsview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

/**
 * Table viewer over an existing table, as the file list of a GridFS bucket and the colour scheme editor use it.
 */
public class FileTableViewer extends TableViewer {

	private TableViewerFocusCellManager focusCellManager;

	public FileTableViewer(Table table) {
		// Wraps a table the caller already made; the viewer does not create one.
		super(table);
	}

	/**
	 * Keeps the manager of the focused cell that the viewer's cell editors use.
	 */
	public void attachFocusCellManager(TableViewerFocusCellManager manager) {
		this.focusCellManager = manager;
	}
}
