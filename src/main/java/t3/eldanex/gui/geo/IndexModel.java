package t3.eldanex.gui.geo;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.model.IndexOptions;

import t3.eldanex.gui.index.model.GeoOptions;
import t3.utils.connman.version.ServerVersion;

/**
 * The index being defined in the Add Index dialog: its name, keys, options and geo options, for a server version.
 * Panels that edit it call {@link #fireChanged()} after each change.
 */
public class IndexModel {

	private final ServerVersion serverVersion;
	private final GeoOptions geoOptions = new GeoOptions();
	/**
	 * Listeners run in the order they were added; the setters here do not call them.
	 */
	private final List<Runnable> listeners = new ArrayList<>();
	/**
	 * Empty by default, which toIndexOptions treats as no name.
	 */
	private String name = "";
	private Document keys = new Document();
	private boolean unique;
	private boolean sparse;
	private boolean readOnly;

	public IndexModel(ServerVersion serverVersion) {
		this.serverVersion = serverVersion;
	}

	public ServerVersion getServerVersion() {
		return serverVersion;
	}

	public GeoOptions getGeoOptions() {
		return geoOptions;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Document getKeys() {
		return keys;
	}

	public void setKeys(Document keys) {
		this.keys = keys;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setSparse(boolean sparse) {
		this.sparse = sparse;
	}

	public void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	public void fireChanged() {
		listeners.forEach(Runnable::run);
	}

	/**
	 * The driver options of the index; an empty name leaves the server to name it.
	 */
	public IndexOptions toIndexOptions() {
		IndexOptions options = new IndexOptions().unique(unique).sparse(sparse);
		// A blank or whitespace-only name sets no name; any other name is trimmed, so " geo_1 "
		// becomes "geo_1".
		if (!name.isBlank()) {
			options.name(name.trim());
		}
		// The geo options go onto the same options object after unique and sparse.
		geoOptions.applyTo(options);
		return options;
	}
}
