package t3.utils.gridfs;

import java.util.List;

/**
 * One page of files read from a bucket, with its position in the bucket.
 */
public class FileListResult {
	public List files;
	public int from;
	public int range;
	public int pageSize;
	public int totalSize;
}
