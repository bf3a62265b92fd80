package t3.utils.export.source;

/**
 * A source of documents for an export unit.
 */
public interface DataSource {

	/**
	 * A short text naming what this source reads.
	 */
	String describe();
}
