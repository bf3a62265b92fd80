package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.utils.NumberFormatter;
import app.veltavio.TableName;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.JoinCondition;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.TableDataset;
import t3.utils.datasets.TreeNode;
import t3.utils.mapping.DatasetResolver;
import t3.utils.mapping.MetadataHelper;
import t3.veltavio.schema.ColumnInfo;
import t3.veltavio.schema.ForeignKey;

/**
 * The edits the schema view offers for its selected row: fields of an object can be renamed,
 * moved and removed; an object gets new objects and arrays; an array can be emptied and given new
 * content. An array is made from a one-to-many relationship: the rows of a table joined to the
 * object's rows.
 */
class SchemaActionHandler {
    final SqlMigrationTab owner;

    SchemaActionHandler(SqlMigrationTab owner) {
        this.owner = owner;
    }

    Map<EditAction, Runnable> actionsFor(SchemaTree.Item item) {
        Map<EditAction, Runnable> actions = new LinkedHashMap<>();
        if (item.node instanceof ContentNode) {
            actions.put(EditAction.ADD_ARRAY_FIELD, () -> addArray(item));
            actions.put(EditAction.ADD_OBJECT_FIELD, () -> addObject(item));
        }
        if (item.node instanceof JoinNode) {
            JoinNode array = (JoinNode) item.node;
            if (array.getChild() != null) {
                actions.put(EditAction.CLEAR_ARRAY, () -> {
                    array.removeChild();
                    owner.refreshAll();
                });
            } else {
                actions.put(EditAction.SET_OBJECT_AS_CONTENT_OF_ARRAY, () -> owner.runWhenCurrent(() -> {
                    array.setChild(owner.getMetadataHelper().createObject(array.getContext().getDataset()));
                    owner.refreshAll();
                }));
            }
        }
        if (item.name != null && item.parent instanceof ContentNode) {
            ContentNode parent = (ContentNode) item.parent;
            List<String> names = parent.getFieldNames();
            int index = names.indexOf(item.name);
            actions.put(EditAction.RENAME, () -> rename(item));
            actions.put(EditAction.REMOVE_ONE_FIELD, () -> {
                parent.removeField(item.name);
                owner.refreshAll();
            });
            if (index > 0) {
                actions.put(EditAction.MOVE_FIELD_UP, () -> move(parent, item.name, -1));
            }
            if (index < names.size() - 1) {
                actions.put(EditAction.MOVE_FIELD_DOWN, () -> move(parent, item.name, 1));
            }
        }
        return actions;
    }

    private void move(ContentNode parent, String name, int offset) {
        parent.moveField(name, offset);
        owner.refreshAll();
    }

    private void rename(SchemaTree.Item item) {
        Set<String> taken = new HashSet<>(((ContentNode) item.parent).getFieldNames());
        taken.remove(item.name);
        FieldNameDialog dialog = new FieldNameDialog(owner.getShell(), new ExistingNames(taken, item.name));
        if (dialog.open() == 0) {
            owner.schemaTree.rename(item, dialog.getFieldName());
        }
    }

    private void addObject(SchemaTree.Item item) {
        ContentNode object = (ContentNode) item.node;
        FieldNameDialog dialog = new FieldNameDialog(owner.getShell(), new ExistingNames(new HashSet<>(object.getFieldNames()), ""));
        if (dialog.open() == 0) {
            object.putField(dialog.getFieldName(), new ContentNode());
            owner.refreshAll();
            owner.schemaTree.expand(item);
        }
    }

    /**
     * Asks for the table, the dataset its rows join to and the join columns, offering first a
     * table with a foreign key to the object's dataset, then adds the array under the chosen name.
     */
    private void addArray(SchemaTree.Item item) {
        ContentNode object = (ContentNode) item.node;
        owner.runWhenCurrent(() -> {
            DatasetResolver resolver = new DatasetResolver(owner.getConfiguration());
            List<Dataset> datasets = resolver.collectDatasets(resolver.refForObject(object));
            List keys = owner.findRelatedTables(datasets);
            Dataset parent = datasets.get(0);
            TableName table = childTableOf(parent, keys);
            ImportSourceSpec spec = ImportSourceSpec.ofDataset(datasets, owner.collectRelatedDatasets(datasets), keys, owner.columnSource,
                    owner::selectTable, parent, table, CheckableItem.joinFor(parent, table, keys), new ArrayList());
            ObjectSourceDialog dialog = new ObjectSourceDialog(owner.getShell(), spec, new ExistingNames(new HashSet<>(object.getFieldNames()), ""));
            dialog.setTitle("Add array from a one-to-many relationship");
            if (dialog.open() != 0) {
                return;
            }
            TableDataset child = newDataset(dialog.getConnection());
            owner.datasetsByName.put(child.getName(), child);
            JoinNode array = new JoinNode(new DatasetContext(child, dialog.getDataset().getName(), (List<JoinCondition>) dialog.getUnits()));
            TreeNode content = contentFor(dialog.getContentMode(), child, array.getContext().getJoinConditions());
            if (content != null) {
                array.setChild(content);
            }
            object.putField(dialog.getSelectedName(), array);
            owner.refreshAll();
            owner.schemaTree.expand(item);
        });
    }

    /**
     * The first table with a foreign key to the dataset's table, or null.
     */
    private static TableName childTableOf(Dataset parent, List keys) {
        if (!(parent instanceof TableDataset)) {
            return null;
        }
        TableName parentTable = ((TableDataset) parent).toTableRef().trimmed();
        for (Object item : keys) {
            ForeignKey key = (ForeignKey) item;
            if (key.getTargetTable().trimmed().equals(parentTable) && !key.getSourceTable().trimmed().equals(parentTable)) {
                return key.getSourceTable().trimmed();
            }
        }
        return null;
    }

    private TableDataset newDataset(TableName table) {
        Set<String> used = owner.getConfiguration().getAllDatasets().stream().map(Dataset::getName).collect(Collectors.toSet());
        used.addAll(owner.datasetsByName.keySet());
        return new TableDataset(NumberFormatter.uniqueName(table.getTable(), used), table.getDatabase(), table.getSchema(), table.getTable());
    }

    /**
     * What each element of a new array starts as. A final value is the first column that is not
     * a join column.
     */
    private TreeNode contentFor(ObjectContentMode mode, Dataset child, List<JoinCondition> join) {
        MetadataHelper helper = owner.getMetadataHelper();
        switch (mode) {
            case OBJECT_WITH_AUTO_FIELDS:
                return helper.createObject(child);
            case EMPTY_OBJECT:
                return new ContentNode();
            case FINAL_VALUE:
                Set<String> joinColumns = join.stream().map(JoinCondition::getChildColumn).collect(Collectors.toSet());
                List<ColumnInfo> columns = owner.getMetadata().getColumns(child);
                ColumnInfo value = columns.stream().filter(column -> !joinColumns.contains(column.getName())).findFirst().orElse(columns.get(0));
                return helper.createField(child, value);
            default:
                return null;
        }
    }
}
