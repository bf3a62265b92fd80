package t3.utils.codec.transfer.job;

import t3.utils.codec.transfer.source.DocumentSource;
import t3.utils.codec.transfer.target.ExportTarget;

/**
 * A named transfer of documents; by default it writes the documents of its source to its target.
 */
public class TransferJob {

	private final String name;
	private final DocumentSource source;
	private final ExportTarget target;

	public TransferJob(String name, DocumentSource source, ExportTarget target) {
		this.name = name;
		this.source = source;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	/**
	 * Runs the transfer and returns the message that tells its result.
	 */
	public String run() throws Exception {
		// Count and write both call getDocuments. A null source or target fails here, so jobs
		// built without them must override run.
		int count = source.getDocuments().size();
		target.write(source.getDocuments());
		// For example, 1 gives "1 document", while 0 and 3 give "documents".
		return count + (count == 1 ? " document" : " documents") + " copied to the clipboard.";
	}
}
