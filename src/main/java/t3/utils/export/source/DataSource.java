package t3.utils.export.source;

import java.nio.file.Path;

import org.eclipse.jface.viewers.StyledString;

/**
 * A source of documents for an export unit.
 */
public interface DataSource {

	/**
	 * A short text naming what this source reads.
	 */
	String describe();

	String getLabel();

	StyledString getStyledLabel();

	/**
	 * The query the source runs, as JSON text.
	 */
	String getQueryText();

	String getName();

	/**
	 * The kind of source shown in the units list, e.g. "Collection".
	 */
	String getKind();

	/**
	 * Where the source lives: connection and database.
	 */
	String getLocation();

	/**
	 * Whether the query text spans several lines (the units list shows one row per line).
	 */
	boolean isMultiline();

	/**
	 * The name of the file or folder the source's documents of the database are written to.
	 */
	String getFileNameFor(String databaseName);

	/**
	 * The path, below an export folder, of the file the source's documents of the database are written to.
	 */
	Path getPathFor(String databaseName);
}
