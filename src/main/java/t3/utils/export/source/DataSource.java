package t3.utils.export.source;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

/**
 * A source of documents for an export unit.
 */
public interface DataSource {

	/**
	 * A short text naming what this source reads.
	 */
	String describe();

	/**
	 * Plain text of the styled label, e.g. "shop.orders" for a collection.
	 */
	String getLabel();

	StyledString getStyledLabel();

	/**
	 * The query the source runs, as JSON text.
	 */
	String getQueryText();

	/**
	 * For a collection source, the collection name.
	 */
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

	/**
	 * The id of the saved connection the source reads from, or null when no saved connection has its name.
	 */
	UUID getId();

	/**
	 * Whether the source's saved connection still exists.
	 */
	boolean isValid();

	/**
	 * The source as a map with its "type" (a {@link SourceType} name); {@link SourceFactory} rebuilds it.
	 */
	Map toMap();

	/**
	 * Defaults to the styled label; a source can show something else here.
	 */
	default StyledString getStyledText() {
		return getStyledLabel();
	}

	/**
	 * The connection's name.
	 */
	String getSourceName();

	/**
	 * The database.
	 */
	String getContainerName();

	/**
	 * The collection.
	 */
	String getTargetName();

	/**
	 * The colour registry key the database is shown in, or null for plain text.
	 */
	String getContainerStyle();

	/**
	 * The colour registry key the collection is shown in, or null for plain text.
	 */
	String getTargetStyle();
}
