/*
 * Gives the main window's tabs one object for the shared value formatter, JSON parsing into
 * Document2, and the GridFS file operations, each of which passes the connection, database, bucket
 * and view straight on to one GridFSController owned by this instance.
 */
package eldanex.gui;

import java.io.File;
import java.util.List;

import app.utils.Formatter;
import app.utils.document.Document2;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.connman.ServerConnection;
import t3.utils.errors.ParseFailure;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.GridFSController;
import t3.utils.gridfs.GridFSView;
import t3.utils.gridfs.StoredFile;

/**
 * What the main window's tabs ask of the window: its value formatter, JSON parsing and the GridFS file
 * operations, which run in the background through {@link GridFSController} and report to the view.
 */
public class AppController
{
	private final Formatter formatter;
	/**
	 * A single controller serves every call on this object, so work started from different views
	 * goes through the same instance, which is also where cancel stops a view's operation.
	 */
	private final GridFSController gridFs = new GridFSController();

	AppController(Formatter formatter)
	{
		this.formatter = formatter;
	}

	public Formatter getFormatter()
	{
		return formatter;
	}

	public Document2 parseJson(String text) throws ParseFailure
	{
		// A new parser is made for each call, so no parser state is shared between calls.
		return new DocumentParser().parseJson(text, false);
	}

	/**
	 * The search text arrives as typed, together with paging by skip and limit and a sort field
	 * and order; the boolean result is the controller's own.
	 */
	public boolean findByName(ServerConnection conn, String db, String bucket, GridFSView view, String name, int skip,
			int limit, FileField sortField, int sortOrder)
	{
		return gridFs.findByName(conn, db, bucket, view, name, skip, limit, sortField, sortOrder);
	}

	public boolean findById(ServerConnection conn, String db, String bucket, GridFSView view, String id, int skip,
			int limit, FileField sortField, int sortOrder)
	{
		return gridFs.findById(conn, db, bucket, view, id, skip, limit, sortField, sortOrder);
	}

	public boolean findByDate(ServerConnection conn, String db, String bucket, GridFSView view, String date,
			boolean after, int skip, int limit, FileField sortField, int sortOrder)
	{
		// The date text and the after flag go unchanged to the controller's upload date search.
		return gridFs.findByUploadDate(conn, db, bucket, view, date, after, skip, limit, sortField, sortOrder);
	}

	public boolean findBySize(ServerConnection conn, String db, String bucket, GridFSView view, String size,
			boolean larger, int skip, int limit, FileField sortField, int sortOrder)
	{
		// Size is also passed as text, with the larger flag, for the controller to interpret.
		return gridFs.findBySize(conn, db, bucket, view, size, larger, skip, limit, sortField, sortOrder);
	}

	public void addFiles(ServerConnection conn, String db, String bucket, GridFSView view, List<File> files,
			boolean preservePath, boolean overwrite)
	{
		// Like the other void operations here, the upload returns nothing to the caller; its
		// outcome reaches the tab only through the view.
		gridFs.uploadFiles(conn, db, bucket, view, files, preservePath, overwrite);
	}

	public void saveFiles(ServerConnection conn, String db, String bucket, GridFSView view, List<StoredFile> files,
			String directory)
	{
		// The selected files are written out into the given directory path.
		gridFs.writeOutFiles(conn, db, bucket, view, files, directory);
	}

	public void removeFiles(ServerConnection conn, String db, String bucket, GridFSView view, List<StoredFile> files)
	{
		gridFs.deleteFiles(conn, db, bucket, view, files);
	}

	public void viewFile(ServerConnection conn, String db, String bucket, GridFSView view, StoredFile file)
	{
		gridFs.openFile(conn, db, bucket, view, file);
	}

	public void renameFile(ServerConnection conn, String db, String bucket, GridFSView view, StoredFile file,
			String name)
	{
		gridFs.renameFile(conn, db, bucket, view, file, name);
	}

	public boolean updateMetadata(ServerConnection conn, String db, String bucket, GridFSView view, StoredFile file,
			String metadata)
	{
		return gridFs.updateMetadata(conn, db, bucket, view, file, metadata);
	}

	/**
	 * Stops the view's running operation.
	 */
	public void cancel(GridFSView view)
	{
		gridFs.cancelWorker(view);
	}
}
