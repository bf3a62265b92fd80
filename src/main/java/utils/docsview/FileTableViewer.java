package utils.docsview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

/**
 * Table viewer over an existing table, as the file list of a GridFS bucket and the colour scheme editor use it.
 */
public class FileTableViewer extends TableViewer {

	public FileTableViewer(Table table) {
		super(table);
	}
}
