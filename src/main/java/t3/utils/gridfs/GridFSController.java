/*
 * Runs GridFS work for a file view: paged and filtered listing, downloading to disk, deleting,
 * uploading, opening in a desktop program, renaming and replacing metadata. Each public call
 * checks its input on the calling thread and wraps the database work in a task. It records the
 * task's thread in workers under the view and starts it. The task reports progress, then posts a
 * block through Display.asyncExec that unregisters the thread and, unless the view is disposed,
 * shows the result or an error. cancelWorker interrupts that thread, and the loops check the
 * interrupt flag once per file.
 */
package t3.utils.gridfs;

import com.google.common.base.Strings;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Date;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NumberFormatter;
import app.utils.FileNames;
import t3.utils.connman.ServerConnection;
import t3.utils.mongo.DocumentConverter;
import app.utils.document.Document2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.FileListResult;
import t3.utils.gridfs.GridFSView;
import t3.utils.gridfs.StoredFile;
import app.utils.NamedThread;
import t3.utils.parsing.DateParser;
import t3.utils.errors.ParseFailure;
import t3.utils.codec.parse.json.DocumentParser;

/**
 * Holds no connection itself; every call receives the connection, database name and bucket name
 * and opens the bucket again through getBucket.
 */
public class GridFSController {
	
	/**
	 * Maps each view to the thread running its current operation. The map is raw, so values are
	 * cast back to Thread when removed. A second operation for the same view replaces the earlier
	 * entry without interrupting the earlier thread.
	 */
	private HashMap workers;

	public GridFSController() {
		workers = new HashMap();
	}
	
	/**
	 * Called on the calling thread just before the worker starts, so a cancel can find the thread
	 * as soon as it exists.
	 */
	private void registerWorker(GridFSView view, Thread worker) {
		workers.put(view, worker);
	}
	
	/**
	 * Runs on the UI thread from each task's final asyncExec block; a missing entry only logs, as
	 * when cancelWorker already removed it.
	 */
	private void unregisterWorker(GridFSView view) {
		Thread worker = (Thread) workers.remove(view);
		if (worker == null) {
			Logger.debug("No associated GridFS operation");
		}
	}
	
	/**
	 * Removes the entry before interrupting, so the task's later unregister finds nothing. The
	 * interrupt only sets a flag that the loops poll between files; a driver call in progress may
	 * instead end with MongoInterruptedException, which describeError reports with its own
	 * message.
	 */
	public void cancelWorker(GridFSView view) {		
		Thread worker = (Thread) workers.remove(view);
		if (worker == null) {
			Logger.debug("No associated GridFS operation");
			return;
		}
		worker.interrupt();
	}
		
	/**
	 * Builds a case-insensitive substring filter on the file name and starts loading the requested
	 * page. True means loading was started, not finished; false only if the pattern cannot be
	 * built.
	 */
	public boolean findByName(ServerConnection conn, String dbName, String bucketName, 
			 				            GridFSView view, String query, // what to query
							            int fromIdx, int range, // which part of the result to get
							            FileField orderBy, int orderDir // how to sort the result
			                        ) 
	{
		Document filter;
		// A null or empty query gives an empty filter, which matches every file in the bucket.
		if (Strings.isNullOrEmpty(query)) {
			filter = new Document();
		}
		else {
			try {
				// Pattern.quote makes regex characters literal, so the query "a.b" matches names
				// containing "a.b" in any case, but never "aXb".
				Pattern p = Pattern.compile(String.format(".*%s.*", Pattern.quote(query)), Pattern.CASE_INSENSITIVE);
				filter = new Document(FileField.NAME.toString(), p);
			} catch (Exception e) {
				return false;
			}
		}
		
		loadFiles(conn, dbName, bucketName, view, filter, fromIdx, range, orderBy, orderDir);
		return true;
	}
	
	/**
	 * Returns false when the query is not a valid hex ObjectId, before any thread starts;
	 * otherwise the filter matches exactly that id, so the page holds at most one file.
	 */
	public boolean findById(ServerConnection conn, String dbName, String bucketName, 
			                          GridFSView view, String query, // what to query
							          int fromIdx, int range, // which part of the result to get
							          FileField orderBy, int orderDir // how to sort the result
							         ) 
	{
		ObjectId oid;
		try {
			oid = new ObjectId(query);
		} catch (IllegalArgumentException e) {
			return false;
		}
		
		Document filter = new Document().append("_id", oid);
		loadFiles(conn, dbName, bucketName, view, filter, fromIdx, range, orderBy, orderDir);
		return true;
	}
	
	public boolean findByUploadDate(ServerConnection conn, String dbName, String bucketName, 
									GridFSView view, String queryDate, boolean afterDate, // what to query
									int fromIdx, int range, // which part of the result to get
									FileField orderBy, int orderDir // how to sort the result
								   ) 
	{
		// DateParser gives null for text it cannot read, and that is reported to the caller as
		// false.
		Instant date = DateParser.parseInstant(queryDate);
		if (date == null) {
			return false;
		}
		
		// Both bounds are inclusive: afterDate picks $gte and otherwise $lte is used, so a file
		// uploaded exactly at the given instant matches either way.
		Document filter = new Document().append(FileField.UPLOAD_DATE.toString(), 
				                                 new Document(afterDate ? "$gte": "$lte", Date.from(date)));
		loadFiles(conn, dbName, bucketName, view, filter, fromIdx, range, orderBy, orderDir);
		return true;
	}
	
	public boolean findBySize(ServerConnection conn, String dbName, String bucketName, 
				                        GridFSView view, String querySize, boolean greater, // what to query
				                        int fromIdx, int range, // which part of the result to get
				                        FileField orderBy, int orderDir // how to sort the result
				                       ) 
	{
		long size;
		try {
			// Only whole numbers parse; inputs like "1.5" or "10KB" return false.
			size = Long.parseLong(querySize);
		} catch (NumberFormatException e) {
			return false;
		}
		
		// greater picks $gte and otherwise $lte is used, so a file of exactly the given size
		// matches either way.
		Document filter = new Document().append(FileField.SIZE.toString(), 
				                                 new Document(greater ? "$gte": "$lte", size));
		loadFiles(conn, dbName, bucketName, view, filter, fromIdx, range, orderBy, orderDir);
		return true;
	}
		
	/**
	 * Counts every document in the bucket's .files collection with no filter applied, so the total
	 * is the bucket size, not the number of matches.
	 */
	private long countFiles(ServerConnection conn, String dbName, String bucketName) {
		return conn.getDatabase(dbName).getCollection(bucketName + ".files").countDocuments();
	}
	
	/**
	 * Runs one query on a worker thread and hands a FileListResult to the view. A fromIdx of -1
	 * asks for the last page; a range of 0 or less asks for everything.
	 */
	private void loadFiles(final ServerConnection conn, final String dbName, final String bucketName,
			               final GridFSView view, final Document filter, 
				           final int fromIdx, final int range, final FileField orderBy, final int orderDir) 
	{
		// Fetched on the calling thread so that the task can post back to the UI thread through
		// it.
		final Display display = view.getDisplay();
		final Runnable task = () -> {				 	
			String msg = "";
			boolean wasCanceled = false;
			ArrayList files = new ArrayList();
			
			int from = fromIdx;		// may be set to the last available page
			int totalSize = 0;		// number of files in the bucket
			int processedSize = 0;	// size of processed result
			int pageSize = 0;   	// size of result page
			
			try {
				// The find is lazy, so the sort, skip and limit set below still apply before the
				// loop starts reading.
				GridFSFindIterable iter = getBucket(conn, dbName, bucketName).find(filter);
				if (orderBy != null) {
					// orderDir is passed through as the sort value, where MongoDB sort syntax uses
					// 1 for ascending and -1 for descending.
					iter.sort(new Document(orderBy.toString(), orderDir));
				}
				
				totalSize = (int) countFiles(conn, dbName, bucketName);				
				if (from == -1) {
					// A fromIdx of -1 asks for the last page. With 250 files and range 100, the
					// page starts at 150. If the bucket holds no more than one page, candidate is
					// not positive and the page starts at 0.
					int candidate = totalSize - range; // last page begins here
					from = candidate > 0? candidate : 0;
				} 
				// With no positive range, no skip or limit is set, so every match is read from the
				// start, and from only feeds res.skip and the progress total. With range 100 and
				// from 200, the query skips 200 and takes 100, and pageSize is 100 even if fewer
				// files come back, so progress can stop short of 100 percent.
				if (range <= 0) {
					pageSize = totalSize - from;
				}
				else {
					iter.skip(from).limit(range);
					pageSize = range;
				}
								
				try {
					for (GridFSFile file : iter) {
						// Polled once per file; on cancel the files read so far are kept, but the
						// message below stops the result from being shown.
						if (Thread.currentThread().isInterrupted()) {					
							wasCanceled = true;
							break;
						}
						
						StoredFile sf = StoredFile.fromGridFSFile(file);
						files.add(sf);
						
						processedSize++;
						reportProgress(view, processedSize, pageSize);
					}
				} catch (NullPointerException | BsonInvalidOperationException e) {
					if (e.getMessage().startsWith("Value expected to be of type ")) {
						msg = String.format("Error in reading bucket entries." + 
							" Please make sure %s.files or %s.chunks collections do not contain erroneous or irregular entries.\n\n" +
							"Specifically, under %s.files collection, make sure 'filename' field has a string value " + 
							"and if 'metadata' field exists it must have a document field value.", bucketName, bucketName, bucketName);
					} else {
						msg = String.format("Error in reading bucket entries." + 
							" Please make sure %s.files or %s.chunks collections do not contain erroneous or irregular entries.", bucketName, bucketName);
					}
				}
			}
			catch (Exception e) {
				// Any other failure, including a lost connection during count or find, ends the
				// task with a description and an empty or partial list.
				msg = describeError(e);
			}
			
			// Checked after the error handling, so a cancel message replaces any error text.
			if (wasCanceled) {
				msg = "Operation was canceled.";
			}			
			
			final String finalMessage = msg; // captured by the lambda below
			final FileListResult res = new FileListResult();
			res.files = files;
			res.skip = from;
			res.limit = range;
			res.pageSize = pageSize;                     
			res.totalSize = totalSize;
			// The block runs on the display thread, and the worker ends right after posting it.
			display.asyncExec(() -> {
				unregisterWorker(view);
				// The worker is unregistered before this check, so a closed view leaves no stale
				// entry in workers.
				if (view.isDisposed()) {
					return; // we don't care at this moment
				}
					
				// An empty message is the only sign of success; after any error or cancel the
				// result is dropped and only the dialog is shown.
				if (finalMessage.isEmpty()) {
					view.finishOperation();
					view.showResult(res);
				} else {
					MessageDialogs.showError(view.getShell(), "Retrieving Files", finalMessage);
					view.finishOperation();
				}
									
			});
		};
		
		Thread t = new NamedThread(task, "GridFSViewController::writeWorker");
		// Registered before start, so the task's own unregister, posted at its end, always runs
		// after this put.
		registerWorker(view, t);
		t.start();
	}
	
	/**
	 * Turns a count into a truncated percentage: 37 of 150 gives 24. A total of 0 skips the update
	 * rather than dividing by zero.
	 */
	private void reportProgress(final GridFSView view, final int processed, final int total) {
		if (total > 0) {
			int perCent = (int)((double)processed / total * 100);
			view.setProgress(perCent);
		}
	}
	
	/**
	 * Settles name conflicts on the calling thread, since that needs dialogs, then downloads the
	 * chosen files into directory on a worker thread.
	 */
	public void writeOutFiles(final ServerConnection conn, final String dbName, final String bucketName, 
			                  final GridFSView view, final List files, final String directory) 
	{
		final Display display = view.getDisplay();
		
		final String dir;
		// Makes dir end with a separator, so that plain concatenation with a file name forms a
		// path.
		if (!directory.endsWith(File.separator)) {
			dir = directory + System.getProperty("file.separator");
		}
		else {
			dir = directory;
		}

		//<StoredFile, File>
		ArrayList<Pair> descs = new ArrayList<>();
		// answers "Overwrite all" and "Never overwrite" apply to all remaining files
		boolean overwriteAll = false;
		boolean neverOverwrite = false;
		for (Object item : files) {
			StoredFile sf = (StoredFile) item;
			File orig = new File(sf.getName());
			// Only the last path component of the stored name is kept, so a name stored with a
			// full path is written straight into dir after sanitizing.
			File copy = new File(dir + FileNames.sanitize(orig.getName()));
			if (copy.exists()) {
				boolean allowOverwrite = false;
				// Once "Overwrite all" or "Never overwrite" has been picked, later conflicts are
				// decided without asking.
				if (!overwriteAll && !neverOverwrite) {
					int ans = MessageDialogs.ask(view.getShell(), "Write out files", 
							String.format("%s already exists. Overwrite?", copy.getAbsolutePath()), 3, 
						        			new String[] {"&Overwrite", "Overwrite &all", "&Do not overwrite", "&Never overwrite", "&Cancel"}, 0);
					// Maps the button index to a choice. Cancel or any other answer returns at
					// once, before any thread starts, so nothing is written.
					switch (ans) {
						case 0: allowOverwrite = true; break;
						case 1: overwriteAll = true; break; 
						case 2: allowOverwrite = false; break;  
						case 3: neverOverwrite = true; break;
						default: return;
					}
				}
				
				// Applies the lasting answers, including to the file they were chosen on: choosing
				// "Overwrite all" for one file writes that file too.
				if (overwriteAll) {
					allowOverwrite = true;
				}
				else if (neverOverwrite) {
					allowOverwrite = false;
				}
				if (allowOverwrite) {
					descs.add(new Pair(sf, copy));
				}
			}
			else {
				descs.add(new Pair(sf, copy));
			}
		}
		
		final Runnable task = () -> {				 	
			String msg = "";
			boolean wasCanceled = false;
			
			int count = 0;
			int totalSize = descs.size();
			int processedSize = 0;
			try {
				GridFSBucket bucket = getBucket(conn, dbName, bucketName);
				
				// descs is complete before this task is created, so the worker only reads it.
				for (Pair descr : descs) {
					if (Thread.currentThread().isInterrupted()) {					
						wasCanceled = true;
						break;
					}
					
					Document filter = new Document().append("_id", ((StoredFile) descr.getFirst()).getId());
					// Each file is looked up again by id. One deleted since the listing is skipped
					// without an error and left out of count, but it still advances progress.
					GridFSFile gridFile = bucket.find(filter).first();					
					if (gridFile != null) {
						FileOutputStream os = new FileOutputStream((File) descr.getSecond());
						bucket.downloadToStream(gridFile.getId(), os);
						// The stream is closed before count grows, so count includes only files
						// whose download and close both succeeded.
						os.close();
						count++;	
					}
					
					processedSize++;
					reportProgress(view, processedSize, totalSize);
				}								
			}
			catch (Exception e) {
				msg = describeError(e);
			}
			
			if (wasCanceled) {
				msg = "Operation was canceled.";
			}
						
			final String finalMessage = msg; // captured by the lambda below
			final int numOfFiles = count;
			display.asyncExec(() -> {
				unregisterWorker(view);
				if (view.isDisposed()) {
					return; // we don't care at this moment
				}
					
				// After an error or cancel the error dialog comes first, and the info dialog then
				// still reports how many files were written before the stop.
				if (!finalMessage.isEmpty()) {
					MessageDialogs.showError(view.getShell(), "Write out files", finalMessage);
				}	
				
				MessageDialogs.showInfo(view.getShell(), "Write out files", 
								 String.format("%d file(s) written to%s", numOfFiles, dir));	
				view.finishOperation();				
			});
		};
		
		Thread t = new NamedThread(task, "GridFSViewController::writeWorker");
		registerWorker(view, t);
		t.start();
	}
	
	/**
	 * Deletes the given files one by one on a worker thread, and removes them from the view one by
	 * one only when no error or cancel occurred.
	 */
	public void deleteFiles(final ServerConnection conn, final String dbName, final String bucketName, 
            final GridFSView view, final List files) 
	{
		final Display display = view.getDisplay();
		
		// Filled by the worker and read only in the UI block posted after the loop ends.
		final ArrayList<StoredFile> deleted = new ArrayList<>();
		final Runnable task = () -> {				 	
			String msg = "";
			boolean wasCanceled = false;
			
			int totalSize = files.size();
			int processedSize = 0;
			try {
				GridFSBucket bucket = getBucket(conn, dbName, bucketName);
				
				for (Object param : files) {
					StoredFile sf = (StoredFile) param;
					
					if (Thread.currentThread().isInterrupted()) {					
						wasCanceled = true;
						break;
					}
					
					// The id is cast to BsonValue, so getId must return one here; any other type
					// fails the cast and is reported as an error.
					bucket.delete((BsonValue) sf.getId());
					// Added only after the delete call returns, so deleted lists exactly the files
					// removed through this loop.
					deleted.add(sf);
					
					processedSize++;
					reportProgress(view, processedSize, totalSize);
				}								
			}
			catch (Exception e) {
				msg = describeError(e);
			}
			
			if (wasCanceled) {
				msg = "Operation was canceled.";
			}
						
			final String finalMessage = msg; // captured by the lambda below
			display.asyncExec(() -> {
				unregisterWorker(view);
				if (view.isDisposed()) {
					return; // we don't care at this moment
				}
					
				// After an error or cancel some files may be gone and others not, so the whole
				// view is refreshed instead of removing entries one by one.
				if (finalMessage.isEmpty()) {
					for (StoredFile sf : deleted) {
						view.removeFile(sf);
					}			
					
					view.updateView(); // update view after removing items
					view.finishOperation();	
				} else {
					MessageDialogs.showError(view.getShell(), "Remove files", finalMessage);
					view.finishOperation();	
					view.refreshView();
				}										
			});
		};
		
		Thread t = new NamedThread(task, "GridFSViewController::writeWorker");
		registerWorker(view, t);
		t.start();
	}
	
	/**
	 * Uploads local files on a worker thread; with overwrite, a stored file of the same name is
	 * deleted first.
	 */
	public void uploadFiles(final ServerConnection conn, final String dbName, final String bucketName, 
	                    	final GridFSView view, final List files, final boolean preservePath, final boolean overwrite) 
	{
		final Display display = view.getDisplay();
		
		final ArrayList<ObjectId> uploaded = new ArrayList<>();
		final Runnable task = () -> {				 	
			String msg = "";
			boolean wasCanceled = false;
			
			int totalSize = files.size();
			int processedSize = 0;
			try {
				GridFSBucket bucket = getBucket(conn, dbName, bucketName);
				
				for (Object param : files) {
					File file = (File) param;
					
					if (Thread.currentThread().isInterrupted()) {					
						wasCanceled = true;
						break;
					}
					
					// preservePath keeps the full local path as the stored name, for example
					// "/data/a.txt" rather than "a.txt".
					String name = preservePath? file.getAbsolutePath() : file.getName(); 
	                Document filter = new Document().append(FileField.NAME.toString(), name);
	                if (overwrite) {
	                	// first() returns one match, so only one existing file of that name is
	                	// deleted and any others stay.
	                	GridFSFile exists = bucket.find(filter).first();
	                	if (exists != null) {
	                		// The delete runs before the upload, so if the upload then fails, the
	                		// old file is gone with nothing to replace it.
	                		bucket.delete(exists.getObjectId());
	                	}
	                }	                		                
					
					// try-with-resources closes the local stream even when the upload throws.
					try (InputStream is = new FileInputStream(file)) {
						ObjectId oid = bucket.uploadFromStream(name, is);
						// Only ids of finished uploads are collected; the UI block reads this list
						// after the worker has ended.
						uploaded.add(oid);
					} 
					
					processedSize++;
					reportProgress(view, processedSize, totalSize);
				}								
			}
			catch (Exception e) {
				msg = describeError(e);
			}
			
			if (wasCanceled) {
				msg = "Operation was canceled.";
			}
						
			final String finalMessage = msg; // captured by the lambda below
			display.asyncExec(() -> {
				unregisterWorker(view);
				if (view.isDisposed()) {
					return; // we don't care at this moment
				}
					
				// The new files are read back by id inside the UI block, so files uploaded before
				// a failure or cancel still show in the view.
				GridFSBucket bucket = getBucket(conn, dbName, bucketName);
				// Holds the first upload that is found again; it is selected below and stays null
				// when none is found.
				StoredFile first = null;
				for (ObjectId oid : uploaded) {
					Document filter = new Document().append("_id", oid);
					GridFSFile gridFile = bucket.find(filter).first();
					if (gridFile == null) {
						continue;
					}
					
					StoredFile sf = StoredFile.fromGridFSFile(gridFile);
					if (first == null) {
						first = sf;
					}					
					
					view.addFile(sf, overwrite);
				}
								
				if (!finalMessage.isEmpty()) {
					MessageDialogs.showError(view.getShell(), "Add files", finalMessage);
				}						
				view.selectFile(first);
				view.finishOperation();	
			});
		};
		
		Thread t = new NamedThread(task, "GridFSViewController::writeWorker");
		registerWorker(view, t);
		t.start();
	}
	
	// <name before the first dot, rest starting with the dot>
	private static Pair splitExtension(String fname) {
		// "archive.tar.gz" gives "archive" and ".tar.gz"; "README" gives "README" and "";
		// ".bashrc" gives "" and ".bashrc".
		int dot = fname.indexOf('.');
		String first, second;
		if (dot == -1) {
			first = fname;
			second = "";
		}
		else {
			first = fname.substring(0, dot);
			second = fname.substring(dot);
		}
		
		return new Pair(first, second);
	}
	
	/**
	 * Downloads one file to a temporary file and opens it with the program the desktop links to
	 * that file type.
	 */
	public void openFile(final ServerConnection conn, final String dbName, final String bucketName, 
            			 final GridFSView view, final StoredFile file) 
	{
		final Display display = view.getDisplay();
		
		// Path parts are dropped before splitting, so "docs/report.v2.pdf" gives "report" and
		// ".v2.pdf".
		final Pair descr = splitExtension(new File(file.getName()).getName());
		final String nameWithoutExt = (String) descr.getFirst();
		final String ext = (String) descr.getSecond();
		final Runnable task = () -> {				 	
			String msg = "";
			boolean wasCanceled = false;
						
			try {
				GridFSBucket bucket = getBucket(conn, dbName, bucketName);
				
				Document filter = new Document().append("_id", file.getId());
				GridFSFile gridFile = bucket.find(filter).first();
				if (gridFile == null) {
					msg = "Could not find " + file.getName();
				} else {
					// ext becomes the suffix of the temporary file, so the desktop can choose a
					// program by extension.
					File tmpFile = File.createTempFile(FileNames.sanitize("gridview" + nameWithoutExt), ext);
					FileOutputStream os = new FileOutputStream(tmpFile);
					bucket.downloadToStream(gridFile.getId(), os);					
					os.close();
					
					// Cancel is checked only after the download, so a cancel during the download
					// still writes the temporary file but skips opening it.
					if (Thread.currentThread().isInterrupted()) {					
						wasCanceled = true;
					}
					else {
						Program.launch(tmpFile.getAbsolutePath());
					}
				}														
			}
			catch (Exception e) {
				msg = describeError(e);
			}
			
			if (wasCanceled) {
				msg = "Operation was canceled.";
			}
						
			final String finalMessage = msg; // captured by the lambda below
			display.asyncExec(() -> {
				unregisterWorker(view);
				if (view.isDisposed()) {
					return; // we don't care at this moment
				}
					
				if (!finalMessage.isEmpty()) {
					MessageDialogs.showError(view.getShell(), "Open file", finalMessage);
				}	
				
				view.finishOperation();	
			});
		};
		
		Thread t = new NamedThread(task, "GridFSViewController::writeWorker");
		registerWorker(view, t);
		t.start();
	}
	
	/**
	 * Renames one stored file on a worker thread and changes the view's StoredFile only after the
	 * database change succeeds.
	 */
	public void renameFile(final ServerConnection conn, final String dbName, final String bucketName, 
			               final GridFSView view, final StoredFile file, final String fileName) 
	{
		final Display display = view.getDisplay();
		
		final Runnable task = () -> {				 	
			String msg = "";
						
			try {
				GridFSBucket bucket = getBucket(conn, dbName, bucketName);
				
				Document filter = new Document().append("_id", file.getId());
				// The id is looked up first, so a file removed since the listing gives a refresh
				// hint instead of a driver error.
				GridFSFile gridFile = bucket.find(filter).first();
				if (gridFile == null) {
					msg = "Could not find " + file.getName() + " in GridFS." + "\n" +
						  "Please refresh your view.";
				} else {
					bucket.rename(gridFile.getId(), fileName);
				}														
			}
			catch (Exception e) {
				msg = describeError(e);
			}
						
			final String finalMessage = msg; // captured by the lambda below
			display.asyncExec(() -> {
				unregisterWorker(view);
				if (view.isDisposed()) {
					return; // we don't care at this moment
				}
					
				if (finalMessage.isEmpty()) {
					// The local object changes only on success, so after an error the view still
					// shows the name stored in the database.
					file.setName(fileName);
					view.updateView();
				}
				else {
					MessageDialogs.showError(view.getShell(), "Rename file", finalMessage);
				}	
				
				view.finishOperation();	
			});
		};
		
		Thread t = new NamedThread(task, "GridFSViewController::writeWorker");
		registerWorker(view, t);
		t.start();
	}
	
	/**
	 * Parses metaString on the calling thread and returns false on a parse failure, before any
	 * thread starts; true means the update was started. The parsed document then replaces the
	 * metadata field of the file's .files entry.
	 */
	public boolean updateMetadata(final ServerConnection conn, final String dbName, final String bucketName, 
            			          final GridFSView view, final StoredFile file, final String metaString) 
	{
		final Display display = view.getDisplay();
		
		DocumentParser parser = new DocumentParser();
		Document2 metaDoc;
		try {
			metaDoc = parser.parse(metaString, false);
		} catch (ParseFailure e) {
			return false;
		}
		
		// metaDocTrans is the driver Document written to the database, while metaDoc is what the
		// view's StoredFile receives afterwards.
		final Document metaDocTrans = DocumentConverter.toDocument(metaDoc);
		metaDoc.removeField("_id");
		final Runnable task = () -> {				 	
			String msg = "";
						
			try {
				GridFSBucket bucket = getBucket(conn, dbName, bucketName);
				
				Document filter1 = new Document().append("_id", file.getId());
				GridFSFile gridFile = bucket.find().first();
				MongoCollection<Document> filesColl = conn.getClient().getDatabase(dbName).getCollection(bucketName + ".files"); 
								
				Document filesDoc = filesColl.find(filter1).first();
				if (gridFile == null || filesDoc == null) {
					msg = "Could not find " + file.getName() + " in GridFS." + "\n" +
					      "Please refresh your view.";
				} else {
					// GridFSBucket has no call for changing metadata, so the update goes to the
					// .files collection directly. Updates.set replaces the whole metadata field
					// rather than merging keys.
					filesColl.updateOne(Filters.eq("_id", file.getId()),             
							             Updates.set("metadata", metaDocTrans));
				}														
			}
			catch (Exception e) {
				msg = describeError(e);
			}
						
			final String finalMessage = msg; // captured by the lambda below
			display.asyncExec(() -> {
				unregisterWorker(view);
				if (view.isDisposed()) {
					return; // we don't care at this moment
				}
					
				if (finalMessage.isEmpty()) {
					file.setMetadataInvalid(false);
					// A blank metaString sets the view's metadata to null; the invalid flag is
					// cleared because the stored value now comes from a successful parse.
					file.setMetadata(NumberFormatter.isBlank(metaString)? null : metaDoc);
					view.updateView();
				}
				else {
					MessageDialogs.showError(view.getShell(), "Update file", finalMessage);
				}	
				
				view.finishOperation();	
			});
		};
		
		Thread t = new NamedThread(task, "GridFSViewController::writeWorker");
		registerWorker(view, t);
		t.start();

		return true;
	}
	
	/**
	 * The order of the tests matters: MongoSocketException and MongoInterruptedException are
	 * subclasses of MongoException and would otherwise get the generic database message.
	 */
	private String describeError(Exception e) {		
		String msg;
		if (e instanceof MongoSocketException) {
			msg = "Connection error!";
			Logger.error(msg);
			Logger.error(e.getMessage());
		}
		else if (e instanceof MongoInterruptedException) {
			// Logged at info level, not error, together with the driver's message.
			msg = "Operation interrupted!";
			Logger.info(msg);
			Logger.info(e.getMessage());
		}
		else if (e instanceof MongoException) {
			msg = "Database error:\n" + e.getMessage();
			Logger.error(msg);
		}
		else if (e instanceof IllegalStateException) {
			msg = "An unexpected error occurred:\n" + e.getMessage();
			Logger.error(msg);
			Logger.error(e);
		}
		else {
			msg = "An error occurred while accessing the database:\n" + e.getMessage();
			Logger.error(msg);
			Logger.error(e);
		}
		
		return msg;
	}
	
	/**
	 * A bucket named bucketName keeps its data in bucketName.files and bucketName.chunks, the same
	 * .files collection that countFiles and updateMetadata use directly.
	 */
	private GridFSBucket getBucket(final ServerConnection conn, final String dbName, final String bucketName) {
		return GridFSBuckets.create(conn.getDatabase(dbName), bucketName);
	}
	
}
