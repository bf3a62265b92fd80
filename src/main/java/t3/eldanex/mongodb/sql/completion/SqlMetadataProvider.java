/*
 * Reads names for SQL completion from the server on every call, using whatever namespace the
 * NamespaceContext holds at that moment. Each method returns an empty list when a namespace part
 * it needs is missing. It also returns an empty list when the server call throws, and in that case
 * logs a warning. Field names come from the keys of one document of the current collection.
 */
package t3.eldanex.mongodb.sql.completion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.sql.parse.schema.Namespace;
import t3.utils.sql.parse.schema.NamespaceContext;

/**
 * Names for SQL completion: the collections of the current database and the fields of the current
 * collection (from its first document).
 */
public class SqlMetadataProvider {

	private final NamespaceContext context;

	public SqlMetadataProvider(NamespaceContext context) {
		this.context = context;
	}

	public List<String> getCollectionNames() {
		Namespace ns = context.getNamespace();
		if (ns == null || ns.getConnection() == null || ns.getDatabaseName() == null) {
			return Collections.emptyList();
		}
		try {
			return ns.getConnection().getCollectionNames(ns.getDatabaseName());
		} catch (RuntimeException ex) {
			Logger.warn(ex, "Unable to list collections for SQL completion");
			return Collections.emptyList();
		}
	}

	public List<String> getFieldNames() {
		Namespace ns = context.getNamespace();
		if (ns == null || ns.getConnection() == null || ns.getDatabaseName() == null
				|| ns.getCollectionName() == null) {
			return Collections.emptyList();
		}
		try {
			Document first = ns.getConnection().getDatabase(ns.getDatabaseName())
					.getCollection(ns.getCollectionName()).find().first();
			// Only the top-level keys of the first document the unfiltered find returns are used.
			// Fields missing from that document or nested inside it are never proposed, and an
			// empty collection gives no fields.
			return first != null ? new ArrayList<>(first.keySet()) : Collections.emptyList();
		} catch (RuntimeException ex) {
			Logger.warn(ex, "Unable to read fields for SQL completion");
			return Collections.emptyList();
		}
	}
}
