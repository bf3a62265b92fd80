package t3.utils.tasks.documents.runner;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.tasks.documents.sink.DocumentSelection;
import t3.utils.transfer.source.cursor.DataCursor;
import t3.utils.transfer.source.cursor.DataSource;

/**
 * Reads all documents of a source into a selection, on the thread it is run on; stops early when
 * its handle is cancelled.
 */
public class DocumentTask implements Runnable {
	private final DataSource source;
	private final DocumentSelection selection;
	private final Display display = Display.getDefault();
	private TaskHandle handle;

	public DocumentTask(DataSource source, DocumentSelection selection) {
		this.source = source;
		this.selection = selection;
	}

	public void setHandle(TaskHandle handle) {
		this.handle = handle;
	}

	@Override
	public void run() {
		String error = null;
		try (DataSource opened = source) {
			opened.open(text -> Logger.debug(text));
			DataCursor cursor = opened.createCursor();
			while (!handle.isCancelled() && cursor.hasNext()) {
				selection.add(cursor.next());
			}
		} catch (Exception e) {
			Logger.warn(e, "Reading documents failed");
			error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		handle.finish(display, error);
	}
}
