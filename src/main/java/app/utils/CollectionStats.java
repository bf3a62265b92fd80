package app.utils;

/**
 * Collection statistics used to size a page request: document count, average document size in bytes and
 * the latency in milliseconds of the statistics request.
 */
public class CollectionStats {

	/**
	 * A long, since a document count may exceed the int range.
	 */
	public final long count;
	/**
	 * An int, so the average size is in whole bytes.
	 */
	public final int avgObjSize;
	public final int latency;

	public CollectionStats(long count, int avgObjSize, int latency) {
		this.count = count;
		this.avgObjSize = avgObjSize;
		this.latency = latency;
	}
}
