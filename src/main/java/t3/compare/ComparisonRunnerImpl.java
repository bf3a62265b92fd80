/*
 * Compares two MongoDB collections in one call on the caller's thread, reporting status, counts,
 * progress and the finish to every listener. start counts both filtered collections. scanKeys then
 * reads only _id and the match fields, first from the source and then from the target, and groups
 * the ids by their tuple of match field values in one shared map. Groups with exactly one id on
 * each side become pairs that comparePairs fetches in batches and marks IDENTICAL or DIFFERING.
 * Groups with ids on one side only become SOURCE_ONLY or TARGET_ONLY entries, and the remaining
 * groups are kept as unmatched. The cancelled flag cuts the scans and the batch loop short.
 */
package t3.compare;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;

import app.compare.DocumentComparator;
import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.ComparisonStats;
import app.compare.config.FieldFilter;
import app.compare.config.FieldFilterList;
import app.compare.config.FieldMode;
import app.compare.config.KeyGroup;
import app.compare.results.context.ComparisonContext;
import app.utils.document.DiffStatus;
import app.utils.document.Document2;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.errors.ParseFailure;
import t3.utils.mongo.DocumentConverter;

/**
 * The comparison engine: groups the documents of both collections by their match field values,
 * pairs the groups that have one document on each side, compares those pairs and collects the
 * one-sided and n:m groups.
 */
public class ComparisonRunnerImpl implements ComparisonRunner {
    private final Shell shell;
    /**
     * Copy-on-write, so a listener can be added while a running comparison iterates the list.
     */
    private final List<ComparisonListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a cancel from another thread is seen inside the loops. start does not clear it,
     * so a runner that has been cancelled stops every later run at once.
     */
    private volatile boolean cancelled;

    public ComparisonRunnerImpl(Shell shell) {
        this.shell = shell;
    }

    @Override
    public void addListener(ComparisonListener listener) {
        listeners.add(listener);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public ComparisonStats start(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient) {
        ComparisonStats stats = new ComparisonStats(config);
        stats.setStartTime(Instant.now());
        listeners.forEach(ComparisonListener::onStart);
        CollectionConfig sourceConfig = config.getSourceConfig();
        CollectionConfig targetConfig = config.getTargetConfig();
        MongoCollection<Document> source = collection(sourceClient, sourceConfig);
        MongoCollection<Document> target = collection(targetClient, targetConfig);
        // A null or blank filter becomes an empty document that matches every document; invalid
        // JSON throws IllegalArgumentException before anything is counted.
        Document sourceFilter = parse(sourceConfig.getFilterQuery());
        Document targetFilter = parse(targetConfig.getFilterQuery());

        status("Counting documents");
        // These counts only size the progress bar; the counts stored in the stats come from the
        // scans.
        long sourceTotal = source.countDocuments(sourceFilter);
        long targetTotal = target.countDocuments(targetFilter);
        listeners.forEach(l -> l.onDocumentCounts(sourceTotal, targetTotal));

        List<String> keyFields = new ArrayList<>();
        for (FieldFilter filter : config.getEffectiveMatchFields()) {
            keyFields.add(filter.fieldName);
        }
        stats.setKeyFields(keyFields);
        // Keyed by a map from field name to value, so documents whose match values are all equal
        // share one group by Map equality. For example, {code=7, region=EU} from the source and
        // the same values from the target land in one KeyGroup.
        Map<Map<String, Object>, KeyGroup> groups = new LinkedHashMap<>();
        Set<Object> sourceKeys = new LinkedHashSet<>();
        Set<Object> targetKeys = new LinkedHashSet<>();
        status("Reading source documents");
        // Both scans report against the combined count, and the target scan is offset by the
        // number of source documents read, so progress runs on without restarting.
        long[] sourceScan = scanKeys(source, sourceFilter, keyFields, groups, true, sourceKeys, sourceTotal + targetTotal, 0);
        status("Reading target documents");
        long[] targetScan = scanKeys(target, targetFilter, keyFields, groups, false, targetKeys, sourceTotal + targetTotal, sourceScan[0]);
        stats.setSourceCount(sourceScan[0]);
        stats.setTargetCount(targetScan[0]);
        stats.setSourceMissingMatchFieldsCount(sourceScan[1]);
        stats.setTargetMissingMatchFieldsCount(targetScan[1]);
        stats.setSourceKeys(sourceKeys);
        stats.setTargetKeys(targetKeys);

        List<ComparisonContext> pairs = new ArrayList<>();
        List<ComparisonContext> results = new ArrayList<>();
        List<KeyGroup> unmatched = new ArrayList<>();
        // One id on each side gives a pair to compare. An empty target side makes each source id
        // SOURCE_ONLY, and an empty source side makes each target id TARGET_ONLY. The remaining
        // shapes, such as 1:2 or 2:3, are kept whole as unmatched and are neither compared nor
        // listed.
        for (KeyGroup group : groups.values()) {
            Set<Object> a = group.getKeysA();
            Set<Object> b = group.getKeysB();
            if (a.size() == 1 && b.size() == 1) {
                // The status stays null until comparePairs sets it.
                pairs.add(new ComparisonContext(a.iterator().next(), b.iterator().next(), sourceConfig, targetConfig, null));
            } else if (b.isEmpty()) {
                a.forEach(id -> results.add(new ComparisonContext(id, null, sourceConfig, targetConfig, DiffStatus.SOURCE_ONLY)));
            } else if (a.isEmpty()) {
                b.forEach(id -> results.add(new ComparisonContext(null, id, sourceConfig, targetConfig, DiffStatus.TARGET_ONLY)));
            } else {
                unmatched.add(group);
            }
        }
        stats.setUnmatched(unmatched);

        status("Comparing documents");
        long identical = comparePairs(config, source, target, pairs);
        List<ComparisonContext> docPairs = new ArrayList<>();
        // Only DIFFERING pairs go into the result list, and identical ones are only counted. Pairs
        // skipped after a cancel keep a null status and are left out as well.
        for (ComparisonContext pair : pairs) {
            if (pair.getStatus() == DiffStatus.DIFFERING) {
                docPairs.add(pair);
            }
        }
        // One-sided entries follow the differing pairs in the list.
        docPairs.addAll(results);
        stats.setIdenticalCount(identical);
        stats.setDocPairs(docPairs);
        // False whenever cancel was called, even after the last batch had finished.
        boolean complete = !cancelled;
        listeners.forEach(l -> l.onFinished(stats, complete));
        return stats;
    }

    private static MongoCollection<Document> collection(MongoClient client, CollectionConfig config) {
        // Database and collection come from the side's config.
        return client.getDatabase(config.getDatabaseName()).getCollection(config.getCollectionName());
    }

    private static Document parse(String json) {
        if (json == null || json.isBlank()) {
            return new Document();
        }
        try {
            return DocumentConverter.toDocument(new DocumentParser().parse(json, false));
        } catch (ParseFailure ex) {
            throw new IllegalArgumentException("Invalid query: " + json, ex);
        }
    }

    /**
     * Adds the _id of every document to the group of its match field values. Returns the number
     * of documents read and the number of those missing a match field.
     */
    private long[] scanKeys(MongoCollection<Document> collection, Document filter, List<String> keyFields,
            Map<Map<String, Object>, KeyGroup> groups, boolean sourceSide, Set<Object> ids, long total, long offset) {
        // Only _id and the match fields are projected; dotted names reach nested fields.
        Document projection = new Document("_id", 1);
        keyFields.forEach(f -> projection.put(f, 1));
        long read = 0;
        long missing = 0;
        // Cancel is checked before each document, so a cancelled scan returns a partial read
        // count.
        for (Document doc : collection.find(filter).projection(projection)) {
            if (cancelled) {
                break;
            }
            read++;
            Map<String, Object> values = new LinkedHashMap<>();
            boolean complete = true;
            for (String field : keyFields) {
                Object value = valueAt(doc, field);
                // Only an absent field counts as missing; a field that holds null is a value, so
                // documents with null there group together.
                if (value == MISSING) {
                    complete = false;
                    break;
                }
                values.put(field, value);
            }
            Object id = doc.get("_id");
            // Documents lacking a match field are counted as missing but are neither grouped nor
            // added to the id set.
            if (!complete) {
                missing++;
                continue;
            }
            ids.add(id);
            KeyGroup group = groups.computeIfAbsent(values, KeyGroup::new);
            (sourceSide ? group.getKeysA() : group.getKeysB()).add(id);
            // read also counts skipped documents, but a report is made only when a multiple of
            // 1000 lands on a grouped document. For example, with 5000 source documents read, the
            // 3000th target document reports 8000. The total is raised to at least 1 so that zero
            // counts never give a zero total.
            if (read % 1000 == 0) {
                long done = offset + read;
                listeners.forEach(l -> l.onProgress(done, Math.max(total, 1)));
            }
        }
        return new long[] {read, missing};
    }

    /**
     * A sentinel distinct from null, so an absent field can be told apart from one holding null.
     */
    private static final Object MISSING = new Object();

    /**
     * Walks a dotted path through nested Documents: "a.b" on {a:{b:1}} gives 1. A missing key, or
     * a step into an array or a scalar, gives MISSING.
     */
    private static Object valueAt(Document doc, String path) {
        Object current = doc;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Document) || !((Document) current).containsKey(part)) {
                return MISSING;
            }
            current = ((Document) current).get(part);
        }
        return current;
    }

    /**
     * Fetches the matched pairs in batches and marks each IDENTICAL or DIFFERING. Returns the
     * number of identical pairs.
     */
    private long comparePairs(ComparisonConfig config, MongoCollection<Document> source, MongoCollection<Document> target,
            List<ComparisonContext> pairs) {
        Document sourceProjection = projection(config, config.getSourceConfig());
        Document targetProjection = projection(config, config.getTargetConfig());
        // Ignored fields apply only in IGNORE_FIELDS mode; any other mode compares with an empty
        // filter list.
        FieldFilterList filter = config.getCompareMode() == FieldMode.IGNORE_FIELDS ? config.getIgnoredFields() : new FieldFilterList();
        // A configured batch size below 1 is treated as 1.
        int batchSize = Math.max(1, config.getBatchSize());
        long identical = 0;
        // Cancel is checked only between batches, so a batch already under way is finished.
        for (int start = 0; start < pairs.size() && !cancelled; start += batchSize) {
            List<ComparisonContext> batch = pairs.subList(start, Math.min(start + batchSize, pairs.size()));
            // One $in query per side per batch, with the results looked up by _id.
            Map<Object, Document> sourceDocs = fetch(source, sourceProjection, batch, true);
            Map<Object, Document> targetDocs = fetch(target, targetProjection, batch, false);
            for (ComparisonContext pair : batch) {
                Document s = sourceDocs.get(pair.getSourceId());
                Document t = targetDocs.get(pair.getTargetId());
                // A pair whose document on either side is not returned by the fetch counts as
                // DIFFERING.
                boolean equal = s != null && t != null && compare(config, s, t, filter);
                pair.setStatus(equal ? DiffStatus.IDENTICAL : DiffStatus.DIFFERING);
                if (equal) {
                    identical++;
                }
            }
            // The compare phase counts pairs on its own scale: 250 pairs in batches of 100 report
            // 100, 200 and then 250.
            long done = Math.min(start + batchSize, pairs.size());
            listeners.forEach(l -> l.onProgress(done, pairs.size()));
        }
        return identical;
    }

    private static boolean compare(ComparisonConfig config, Document source, Document target, FieldFilterList filter) {
        // The comparison works on copies, so the fetched documents keep their _id; _id is removed
        // because paired documents are matched by field values and their ids may differ.
        Document s = new Document(source);
        Document t = new Document(target);
        s.remove("_id");
        t.remove("_id");
        // With this option, {a:null} and {} compare as equal; nulls inside arrays are not walked
        // and stay in place.
        if (config.isTreatNullAsMissing()) {
            s = withoutNulls(s);
            t = withoutNulls(t);
        }
        Document2 left = DocumentConverter.fromDocument(s);
        Document2 right = DocumentConverter.fromDocument(t);
        // Returns the negation of the comparator's answer; true here marks the pair IDENTICAL.
        return !new DocumentComparator(config).compare(left, right, filter);
    }

    private static Document withoutNulls(Document doc) {
        // Builds a new document that recurses into nested Documents and drops the null entries at
        // every level.
        Document result = new Document();
        for (Map.Entry<String, Object> e : doc.entrySet()) {
            if (e.getValue() instanceof Document) {
                result.put(e.getKey(), withoutNulls((Document) e.getValue()));
            } else if (e.getValue() != null) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    /**
     * The collection's projection; with SPECIFIC_FIELDS only the compared fields are fetched.
     */
    private static Document projection(ComparisonConfig config, CollectionConfig collection) {
        // In SPECIFIC_FIELDS mode only _id and the compared fields are fetched. Otherwise the
        // side's projection text is parsed, and a blank text gives an empty projection, which
        // returns all fields.
        if (config.getCompareMode() == FieldMode.SPECIFIC_FIELDS) {
            Document projection = new Document("_id", 1);
            config.getComparisonFields().forEach(f -> projection.put(f.fieldName, 1));
            return projection;
        }
        return parse(collection.getProjectionFields());
    }

    private static Map<Object, Document> fetch(MongoCollection<Document> collection, Document projection,
            List<ComparisonContext> batch, boolean sourceSide) {
        // Collects this side's id of each pair in the batch. Ids that are not found are simply
        // absent from the returned map.
        List<Object> ids = new ArrayList<>();
        batch.forEach(p -> ids.add(sourceSide ? p.getSourceId() : p.getTargetId()));
        Map<Object, Document> docs = new HashMap<>();
        for (Document doc : collection.find(new Document("_id", new Document("$in", ids))).projection(projection)) {
            docs.put(doc.get("_id"), doc);
        }
        return docs;
    }

    private void status(String text) {
        // Status lines go to the debug log as well as to every listener.
        Logger.debug("Comparison: {}", text);
        listeners.forEach(l -> l.onStatus(text));
    }
}
