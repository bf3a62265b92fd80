package t3.utils.gridfs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One page of files read from a bucket, with its position in the bucket.
 */
public class FileListResult {
	/**
	 * With limit 0 there are no pages, and hasNextPage() is always false.
	 */
	public List files;
	public int skip;
	public int limit;
	public int pageSize;
	public int totalSize;
	/**
	 * A set, so adding a name twice keeps it once.
	 */
	private final Set<String> fileNames = new HashSet<>();

	/**
	 * Whether files follow this page in the bucket.
	 */
	public boolean hasNextPage() {
		// E.g. skip 20 with 10 files of 35 gives 30 < 35, so there is a next page.
		return limit > 0 && skip + files.size() < totalSize;
	}

	/**
	 * Notes a file name that is now on the page once only.
	 */
	public void addFileName(String name) {
		fileNames.add(name);
	}
}
