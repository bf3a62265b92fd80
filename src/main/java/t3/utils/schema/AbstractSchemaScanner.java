/*
 * Merges sample documents into one schema tree of DocumentArray nodes and tallies, at each node,
 * which field types were seen there and under which parent types. Concrete scanners supply
 * scanCollection and scanLimited, and scanAll and scanShallow both lead into scanLimited. The
 * static merge helpers walk each source document breadth first through mergeIntoLimited.
 * mergeLimited passes one ScanLimit through every document, so the node budget covers the whole
 * batch rather than each document.
 */
package t3.utils.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import t3.utils.sampling.SampleMode;
import t3.utils.connman.ServerConnection;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public abstract class AbstractSchemaScanner {

    public abstract void scanCollection(ServerConnection connection, String db, String coll, boolean shallow, SchemaScanHandler handler, Collection bsons, int batchSize, SampleMode notifier);

    /**
     * Integer.MAX_VALUE as the limit leaves the scan bounded only by the data.
     */
    public void scanAll(ServerConnection connection, String db, String coll, int batchSize, boolean shallow, SchemaScanListener listener) {
        scanLimited(connection, db, coll, batchSize, shallow, listener, Integer.MAX_VALUE);
    }

    public abstract void scanLimited(ServerConnection connection, String db, String coll, int batchSize, boolean shallow, SchemaScanListener listener, int limit);

    /**
     * Passes shallow = true, so array items are not descended into.
     */
    public void scanShallow(ServerConnection connection, String db, String coll, int batchSize, SchemaScanListener listener) {
        scanAll(connection, db, coll, batchSize, true, listener);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Every element must be a Document2 or the cast throws ClassCastException; an empty collection
     * yields an empty schema.
     */
    public static Document2 merge(Collection bsons, boolean shallow) {
        Document2 doc = new Document2();
        Iterator documents = bsons.iterator();
        while (documents.hasNext()) {
            Document2 bson = (Document2) documents.next();
            mergeInto(doc, bson, shallow);
        }
        return doc;
    }

    /**
     * The limit counts newly created schema nodes, not documents. With limit 3, the call that
     * creates the third node returns at once and the loop stops, so later documents are never
     * merged.
     */
    public static Document2 mergeLimited(Collection bsons, boolean shallow, int limit) {
        Document2 doc = new Document2();
        ScanLimit scanLimit = new ScanLimit();
        scanLimit.limit = limit;
        Iterator documents = bsons.iterator();
        while (documents.hasNext()) {
            Document2 bson = (Document2) documents.next();
            mergeIntoLimited(doc, bson, shallow, scanLimit);
            if (scanLimit.count >= limit) {
                break;
            }
        }
        return doc;
    }

    /**
     * A null ScanLimit turns off node counting, so the whole source is merged.
     */
    public static void mergeInto(Document2 target, Document2 source, boolean shallow) {
        mergeIntoLimited(target, source, shallow, null);
    }

    /**
     * Each dequeued field is located in target by its path names, and missing segments are created
     * on the way; then its type tallies are updated and its children queued. Breadth-first order
     * handles each parent before the children it enqueues.
     */
    private static void mergeIntoLimited(Document2 target, Document2 source, boolean shallow, ScanLimit limit) {
        LinkedList queue = new LinkedList();
        Iterator children = source.getChildren().iterator();
        while (children.hasNext()) {
            DocumentField node = (DocumentField) children.next();
            queue.addLast(node);
        }
        while (!queue.isEmpty()) {
            DocumentField node = (DocumentField) queue.pop();
            List path = node.getPathNames();
            DocumentArray current = target;
            String keyPath = "";
            for (int i = 0; i < path.size(); i++) {
                String key = (String) path.get(i);
                keyPath = keyPath + key;
                if (current.hasChild(key)) {
                    current = (DocumentArray) current.getChild(key);
                } else {
                    // A new segment takes its type from the field being merged; if the field
                    // matches both instanceof checks, OBJECT wins because it is assigned last.
                    FieldType type = FieldType.UNDEFINED;
                    if (node instanceof ArrayNode)
                        type = FieldType.ARRAY;
                    if (node instanceof DocumentArray)
                        type = FieldType.OBJECT;
                    DocumentArray doc = new DocumentArray(current, key, type);
                    current.addChild(doc);
                    current = doc;
                    // Returning here skips the tallies for the node just created and for
                    // everything still queued.
                    if (limit != null) {
                        limit.count = limit.count + 1;
                        if (limit.count >= limit.limit)
                            return;
                    }
                }
                if (i < (path.size() - 1)) {
                    keyPath = keyPath + ".";
                }
            }
            // getOrCreate keeps one TypeCounts per schema node; a first sighting of a type starts
            // at 1 and later ones add 1.
            TypeCounts counts = (TypeCounts) current.getOrCreate(TypeCounts.class, TypeCounts::new);
            counts.countsByType.compute(node.getFieldType(),
                    (BiFunction<FieldType, Long, Long>) (type, count) -> count == null ? 1L : count + 1L);
            counts.countsByParentType.compute(node.getParent().getFieldType(),
                    (BiFunction<FieldType, Long, Long>) (type, count) -> count == null ? 1L : count + 1L);
            if (node instanceof DocumentArray) {
                DocumentArray objectNode = (DocumentArray) node;
                for (Object child : objectNode.getChildren()) {
                    queue.addLast(child);
                }
            } else if ((!shallow) && (node instanceof ArrayNode)) {
                ArrayNode arrayNode = (ArrayNode) node;
                for (DocumentField child : (List<DocumentField>) arrayNode.getItems()) {
                    queue.addLast(child);
                }
            }
        }
    }

    /**
     * Read by isEnabled; defaults to true.
     */
    public boolean enabled = true;
    public int batchSize = 0;

}
