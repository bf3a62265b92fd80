package t3.utils.query.exec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.veltavio.DocumentMapper;
import app.veltavio.ImportFieldPolicy;
import t3.veltavio.client.ConnectionProvider;
import t3.veltavio.client.SingleConnectionProvider;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connection.StatementCursor;
import t3.veltavio.mapping.FieldMapping;
import t3.veltavio.schema.Row;
import t3.veltavio.select.Select;
import app.utils.TypeFilter;
import t3.utils.connman.ConnectionException;
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.QueryDataset;
import t3.utils.datasets.SchemaCache;
import t3.utils.datasets.TableDataset;
import t3.utils.datasets.TreeNode;
import t3.utils.datasets.validation.SchemaValidator;
import t3.utils.datasets.validation.ValidationError;
import app.utils.document.DocumentField;
import app.utils.document.PathTreeBuilder;
import t3.utils.export.errors.DocumentException;
import t3.utils.export.errors.FieldMappingException;
import t3.utils.export.errors.ValueConversionException;
import t3.utils.transfer.source.ReadException;
import t3.utils.transfer.source.cursor.DataCursor;
import t3.utils.transfer.source.cursor.DataSource;

/**
 * Queries and rearranges data received from the connector to fit the schema/plan created from the external tables.
 */
public class QueryCursor implements DataSource {
    public static final int NO_LIMIT = -1;

    // Counts the number of queries to the cursor's connection
    public int queryCount = 0;
    private final ConnectionProvider source;

    private DatabaseConnection adapter;
    private QueryRunner runner;
    private final ImportFieldPolicy policy;
    private final DatasetModel model;
    /**
     * Caps the number of bindings per join query in resolveTree and sets the root cursor's fetch
     * batch.
     */
    private final int MAX_BATCH_SIZE = 5000;
    final int batchSize;
    private final int limit;

    StatementCursor statement;
    private Map namesByKey;

    public QueryCursor(ConnectionProvider sqlClient, DatasetModel model, ImportFieldPolicy fieldPolicy) {
        this(sqlClient, model, fieldPolicy, NO_LIMIT, NO_LIMIT);
    }

    public QueryCursor(DatabaseConnection adapter, DatasetModel model, ImportFieldPolicy fieldPolicy) {
        this(adapter, model, fieldPolicy, NO_LIMIT, NO_LIMIT);
    }

    public QueryCursor(DatabaseConnection adapter, DatasetModel model, ImportFieldPolicy fieldPolicy, int queryBatchSize, int limit) {
        this(new SingleConnectionProvider(adapter), model, fieldPolicy, queryBatchSize, limit);
    }

    /**
     * Key errors are raised here, at construction, before any connection is acquired.
     */
    public QueryCursor(ConnectionProvider sqlClient, DatasetModel model, ImportFieldPolicy fieldPolicy, int queryBatchSize, int limit) {
        source = sqlClient;
        this.model = model;
        policy = fieldPolicy;
        batchSize = queryBatchSize;
        this.limit = limit;

        // Parse the keys for errors
        var parser = new PathTreeBuilder(policy);

        // Check the keys of every content node
        for (var node : TypeFilter.ofType(model.getAllNodes(), ContentNode.class)) {
            parser.validateKeys(node.getFieldNames());

        }
    }

    @Override
    public void open(Consumer progressReceiver) {
        // Acquire the connection
        try {
            // adapter and runner are only set here, so open must succeed before createCursor
            // results are resolved.
            adapter = source.acquire();

            runner = new QueryRunner(adapter);
        } catch (InterruptedException e) {
            throw new ReadException(e);
        } catch (ConnectionException e) {
            throw new ReadException(e);
        }

        // Validate the schema for any issues that yield unsupported states that need to throw exceptions
        var validator = new SchemaValidator(new SchemaCache(adapter));
        var validationResult = validator.validate(model);
        // All validation errors are reported together, one per line.
        if (validationResult.hasErrors()) {
            throw new ReadException((String) validationResult.getErrors().stream().map(ValidationError::toString).collect(Collectors.joining(System.lineSeparator())));
        }

        // Dataset name mapped to the set of mapped column names. Every query below selects only
        // these.
        namesByKey = model.getColumnMappings();

        // Creates an SQL query from the root tables in the schema
        // Limit the output schema to only the fields required by the schema
        var root = model.getRoot();
        var rootTable = root.getContext().getDataset();
        String queryString;
        // A table root selects only its mapped columns. A query root's SQL is used unchanged.
        if (rootTable instanceof TableDataset) {
            var tableDataset = (TableDataset) rootTable;
            String catalog = tableDataset.getCatalog();
            String schema = tableDataset.getSchema();
            String tableName = tableDataset.getTableName();

            // build the sql statement
            var adapterBuilder = adapter.createStatementBuilder();
            adapterBuilder.use(catalog, schema);

            progressReceiver.accept("Performing SQL query...");
            // A root table with no mapped columns gets a select with no targets.
            var filteredQuery =  adapterBuilder.build(Select.of(List.copyOf(namesFor(rootTable.getName()))).from(tableName).fetchSize(batchSize));
            queryCount += 1;
            queryString = filteredQuery.buildEmpty().toSqlString();
        } else if (rootTable instanceof QueryDataset) {
            queryString = ((QueryDataset) rootTable).getQuery();
        } else {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        // The cursor always fetches MAX_BATCH_SIZE rows per batch; batchSize only reaches the
        // select's fetch size.
        statement = adapter.openCursor(queryString, MAX_BATCH_SIZE);
    }

    private Set namesFor(String identifier) {
        // Unknown datasets yield an empty set, which resolveTree treats as "skip this table".
        return (Set) namesByKey.getOrDefault(identifier, Collections.emptySet());
    }

    @Override
    public void close() throws Exception {
        Logger.debug("Total queries: " + queryCount);
        // Tolerates open never having run or having failed partway.
        if (statement != null)
            statement.close();
        // Releases only if acquire succeeded.
        if (adapter != null)
            source.release();
    }

    @Override
    public long getRowCount() {
        return -2;
    }

    @Override
    public String getDisplayString() {
        Dataset ds = model.getRootDataset();
        if (ds instanceof TableDataset) {
            TableDataset tds = (TableDataset) ds;
            return String.format("%s @ %s", tds.getQualifiedName(), source.getConnectionInfo().describe(true));
        }
        return String.format("%s @ %s", ds.getName(), source.getConnectionInfo().describe(true));

    }

    /**
     * Get the initial query cursor
     */
    @Override
    public DataCursor createCursor() {
        var node = model.getRoot();
        var content = model.getRootContent();
        var rootTable = node.getContext().getDataset();

        // Start the process by flattening the root into content rows for each row
        return new RowCursor(this, rootTable, node, content);
    }

    /**
     * For each join of the scope, one query covers all given bindings. Only the first matching row
     * is attached, under the joined dataset's name, and bindings are mutated in place. Bindings
     * without a match get nothing, so resolveField later skips them.
     */
    void attachFields(List values, DatasetContext scope) {
        for (var join : scope.getJoins()) {
            var newScope = join.getDataset();
            // Join targets must be TableDatasets; anything else fails this cast.
            var tds = (TableDataset) newScope;

            var group = new QueryGroup(join.getParentDatasetName(), tds.toTableRef(), join.getJoinConditions(), namesFor(newScope.getName()), values);

            // run the query and split its rows over the branches
            group.execute(runner);

            // add the resulting rows to the input bindings to pass down to child groups
            for (var branch: group.branches) {
                if (!branch.results.isEmpty())
                    branch.bindings.put(newScope.getName(), (Row) branch.results.get(0));
            }
        }
    }

    /**
     * Resolves the join node for each of the input bindings
     * @return the collected child values for each input binding
     */
    private Map resolveTree(JoinNode node, List inputValues) throws DocumentException {
        // apply each row as keys
        var scope = node.getContext();
        // Returns each input binding, in input order, mapped to a ValueList of its child results.
        var table = scope.getDataset();
        // With no mapped names the result is an empty map, not one empty ValueList per input.
        Set names =namesFor(table.getName());
        // skip any table without mappings
        if (names.isEmpty())
            return new HashMap<>();
         var tds = (TableDataset) table;
        List dividedValues = new ArrayList();

        Map inputSources = new LinkedHashMap();

        // Inputs are queried in chunks. For example, 12000 bindings give queries of 5000, 5000 and
        // 2000.
        for (var offset = 0; offset < inputValues.size(); offset += MAX_BATCH_SIZE) {
            var values = new ArrayList();
            for (int i = offset; i < offset + MAX_BATCH_SIZE; i++){
                if (i >= inputValues.size()) break;

                values.add((Bindings) inputValues.get(i));
            }

            // Pass the value tuple groups to a query group for each batch
            var group = new QueryGroup(scope.getParentName(),
                    tds.toTableRef(), scope.getJoinConditions(), names, values);

            // performs the query and splits the results into their groups
            group.execute(runner);

            // Combine results with the bindings used to get those results
            for (var branch : group.branches) {
                for (var row : branch.results) {
                    // Each matching row gets its own copy of the bindings, so one input matching 3
                    // rows fans out into 3 bindings.
                    var newValueSet = new Bindings(branch.bindings.values);
                    newValueSet.put(table.getName(), row);
                    dividedValues.add(newValueSet);
                    // Records which input each fanned-out binding came from, so child results can
                    // be regrouped.
                    inputSources.put(newValueSet, branch.bindings);
                }
            }
        }

        // attach any fields on tables where fields are destined to the result tree
        for (var offset = 0; offset < dividedValues.size(); offset += MAX_BATCH_SIZE)
            attachFields(dividedValues.subList(offset, Math.min(offset + MAX_BATCH_SIZE, dividedValues.size())), scope);

        // The fanned-out bindings now also carry rows attached by attachFields, which queries them
        // in chunks of the same size as above.
        Map treeResults = null;

        var target = node.getChild();
        if (target instanceof ContentNode) {
            // creates a set of node trees and returns a map with the key and result for each child
            treeResults = groupResults(dividedValues, ((ContentNode) target).getChildren());
        } else if (target instanceof ColumnNode) {
            treeResults = resolveField(dividedValues, (ColumnNode) target);

        } else if (target instanceof JoinNode) {
            // recursively executes join groups
            treeResults = resolveTree((JoinNode) target, dividedValues);

        } else if (target != null) {
            Logger.error("Unexpected Node type: " + target.getClass().getCanonicalName());
        }

        // Map each row to each query result branch
        var children = new LinkedHashMap<Bindings, ValueList>();
        // Every input gets a ValueList, even when nothing matched, so callers see one entry per
        // input.
        for (var row : inputValues)
            children.put((Bindings) row, new ValueList());

        if (treeResults != null) {
            // Add the bindings to the found results if there are any
            for (Map.Entry entry : (Set<Map.Entry>) treeResults.entrySet()) {
                var result = entry.getValue();
                // Result keys are the fanned-out bindings; this maps each back to its input
                // binding.
                var resultSource = inputSources.get(entry.getKey());
                var branch = children.get(resultSource);

                // apply limit
                if (!(limit != NO_LIMIT && limit <= branch.size())) {
                    // Once an input holds limit items, later ones are dropped. For example, limit
                    // 2 keeps the first two child results per input.
                    branch.add((ResultItem) result);
                }
            }
        }

        return children;
    }

    /**
     * Builds one ColorSelectionListener per binding, in input order, from Pairs of child key and
     * node. It is filled in three passes: columns, nested content, then joins.
     */
    final Map groupResults(List values, List childDatasets) throws DocumentException {
        // Create a content value for each row and fill it with the values of each child node
        List joinDatasetRootNames = (List) childDatasets.stream().map(p -> ((Pair) p).getKey()).collect(Collectors.toList());

        var columns = pairsOfFields(childDatasets);
        // group column pairs by dataset name
        Map columnNodeKeys = (Map) columns.stream()
                .collect(Collectors.groupingBy(c -> ((ColumnNode) ((Pair) c).getValue()).getColumn().getDatasetName()));

        // create a content view for each row that will each be filled with values from the child datasets
        var results = new LinkedHashMap<Bindings, ColorSelectionListener>();
        for (var value : values)
            results.put((Bindings) value, new ColorSelectionListener(joinDatasetRootNames));

        // Query each column node and add its value to the row's content
        for (Pair pair : (List<Pair>) columns) {
            String key = (String) pair.getKey();
            for (Map.Entry row : (Set<Map.Entry>) resolveField(values, (ColumnNode) pair.getValue()).entrySet()) {
                var r = row.getValue();
                results.get(row.getKey()).put(key, (ResultValue) r);
            }
        }

        for (Pair pair : (List<Pair>) pairsOfRows(childDatasets)) {
            // Nested content reuses the same bindings, so it reads from the parent's rows.
            String key = (String) pair.getKey();

            // resolve the nested content into a set of children
            for (Map.Entry row : (Set<Map.Entry>) groupResults(values, ((ContentNode) pair.getValue()).getChildren()).entrySet()) {
                var r = row.getValue();


                results.get(row.getKey()).put(key, (ResultItem) r);
            }
        }

        // resolve the join branches by passing the parent values and a new node scope consisting of the join dataset
        for (Pair pair : (List<Pair>) pairsOfTrees(childDatasets)) {
            String key = (String) pair.getKey();
            // Each join contributes a ValueList per binding, possibly empty, unless the joined
            // table has no mapped columns.
            for (Map.Entry row : (Set<Map.Entry>) resolveTree((JoinNode) pair.getValue(), values).entrySet()) {

                var r = row.getValue();

                // the list of values associated with each row are added to the content at the given key
                results.get(row.getKey()).put(key, (ResultItem) r);
            }
        }

        return results;

    }

    /**
     * Bindings lacking a row for the column's dataset, or whose mapping yields no field, are left
     * out. Conversion and mapping errors become error values, while other DocumentExceptions
     * propagate.
     */
    private Map resolveField(List values, ColumnNode column) throws DocumentException {
        Map results = new LinkedHashMap();
        String key = column.getColumn().getDatasetName();

        // resolve each value to a document field
        for (Bindings row : (List<Bindings>) values) {

            var doc = row.get(key);
            if (doc == null)
                continue;

            DocumentField result;
            try {
                // The column is mapped on its own under a fixed alias and read back by that alias.
                // A new mapper is created per binding.
                result = new DocumentMapper(adapter.getDialect()).mapRows(doc, policy, List.of(namedField("placeholder", column)))
                        .getChild("placeholder");

                if (result != null)
                    results.put(row, ResultValue.ofValue(result.getValue()));

            } catch (ValueConversionException | FieldMappingException e) {
                results.put(row, ResultValue.ofError(e));
            }

        }

        return results;
    }

    // wraps the column node under the given alias
    private static FieldMapping namedField(String key, ColumnNode column) {
        return new NamedFieldAdapter(column, key);
    }

    private static List pairsOfFields(List children) {
        return filterPairs(children, ColumnNode.class);
    }

    private static List pairsOfTrees(List children) {
        return filterPairs(children, JoinNode.class);
    }

    private static List pairsOfRows(List children) {
        return filterPairs(children, ContentNode.class);
    }


    /**
     * Keeps pairs whose node has the given type, preserving order. Keys must be Strings.
     */
    private static List filterPairs(List children, Class nodeType) {
        return (List) children.stream().filter(n -> nodeType.isInstance(((Pair) n).getValue()))
                .map(n -> new Pair<>((String) ((Pair) n).getKey(), (TreeNode) nodeType.cast(((Pair) n).getValue()))).collect(Collectors.toList());
    }
}
