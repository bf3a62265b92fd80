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
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ColumnRef;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.JoinCondition;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.TableDataset;
import t3.utils.datasets.TreeNode;
import t3.utils.mapping.DatasetResolver;
import t3.utils.mapping.MetadataHelper;
import t3.veltavio.schema.ColumnInfo;
import t3.veltavio.schema.ForeignKey;

/**
 * The edits the schema view offers for its selected row: fields of an object can be edited, renamed,
 * moved and removed; an object gets new fields, objects, arrays and one-to-one joined datasets; an
 * array can be emptied and given new content. An array is made from a one-to-many relationship:
 * the rows of a table joined to the object's rows.
 */
class SchemaActionHandler {
    final SqlMigrationTab owner;

    SchemaActionHandler(SqlMigrationTab owner) {
        this.owner = owner;
    }

    Map<EditAction, Runnable> actionsFor(SchemaTree.Item item) {
        Map<EditAction, Runnable> actions = new LinkedHashMap<>();
        if (item.node instanceof ContentNode) {
            actions.put(EditAction.ADD_ONE_TO_ONE, () -> addOneToOne((ContentNode) item.node));
            actions.put(EditAction.ADD_FINAL_FIELD, () -> addField(item));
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
                actions.put(EditAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY, () -> setValueAsContent(array));
                actions.put(EditAction.SET_ARRAY_AS_CONTENT_OF_ARRAY, () -> owner.runWhenCurrent(() -> {
                    ObjectSourceDialog dialog = relationDialog(array, null);
                    if (dialog.open() == 0) {
                        array.setChild(arrayFrom(dialog));
                        owner.refreshAll();
                    }
                }));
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
            if (item.node instanceof ColumnNode) {
                actions.put(EditAction.EDIT, () -> editField(parent, item.name, (ColumnNode) item.node));
            }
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
     * Adds a field with the value of a column of the object's datasets.
     */
    private void addField(SchemaTree.Item item) {
        ContentNode object = (ContentNode) item.node;
        owner.runWhenCurrent(() -> {
            List<ColumnRef> columns = owner.getColumnsFor(object);
            if (columns.isEmpty()) {
                owner.warnColumnsUnavailable();
                return;
            }
            ColumnFieldDialog dialog = new ColumnFieldDialog(owner.getShell(), columns, null, new ExistingNames(new HashSet<>(object.getFieldNames()), ""));
            dialog.setTitle("Add field");
            if (dialog.open() == 0) {
                object.putField(dialog.getFieldName(), fieldFor(dialog.getColumn(), object));
                owner.refreshAll();
                owner.schemaTree.expand(item);
            }
        });
    }

    /**
     * Lets the field take its value from another column, keeping its name and place.
     */
    private void editField(ContentNode parent, String name, ColumnNode field) {
        owner.runWhenCurrent(() -> {
            List<ColumnRef> columns = owner.getColumnsFor(parent);
            if (columns.isEmpty()) {
                owner.warnColumnsUnavailable();
                return;
            }
            ColumnFieldDialog dialog = new ColumnFieldDialog(owner.getShell(), columns, field.getColumnRef(), null);
            dialog.setTitle("Edit field");
            if (dialog.open() == 0) {
                parent.putField(name, fieldFor(dialog.getColumn(), parent));
                owner.refreshAll();
            }
        });
    }

    /**
     * Makes each element of an empty array the value of one column.
     */
    private void setValueAsContent(JoinNode array) {
        owner.runWhenCurrent(() -> {
            List<ColumnRef> columns = owner.getColumnsFor(array);
            if (columns.isEmpty()) {
                owner.warnColumnsUnavailable();
                return;
            }
            ColumnFieldDialog dialog = new ColumnFieldDialog(owner.getShell(), columns, null, null);
            dialog.setTitle("Set array content");
            if (dialog.open() == 0) {
                array.setChild(fieldFor(dialog.getColumn(), array));
                owner.refreshAll();
            }
        });
    }

    private ColumnNode fieldFor(ColumnRef ref, TreeNode node) {
        DatasetResolver resolver = new DatasetResolver(owner.getConfiguration());
        for (Dataset dataset : resolver.collectDatasets(resolver.refForNode(node))) {
            if (dataset.getName().equals(ref.getDatasetName())) {
                for (ColumnInfo column : owner.getMetadata().getColumns(dataset)) {
                    if (column.getName().equals(ref.getColumn())) {
                        return owner.getMetadataHelper().createField(dataset, column);
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unknown column " + ref.getDatasetName() + "." + ref.getColumn());
    }

    /**
     * Joins a table one-to-one to the object's rows, offering first a table the object's dataset
     * has a foreign key to; its columns can then be used in the object's fields.
     */
    private void addOneToOne(ContentNode object) {
        owner.runWhenCurrent(() -> {
            DatasetResolver resolver = new DatasetResolver(owner.getConfiguration());
            DatasetContext context = resolver.refForObject(object);
            List<Dataset> datasets = resolver.collectDatasets(context);
            List keys = owner.findRelatedTables(datasets);
            Dataset parent = datasets.get(0);
            TableName table = relatedTableOf(parent, keys, false);
            DatasetDialog dialog = new DatasetDialog(owner.getShell(), ImportSourceSpec.ofDataset(datasets, owner.collectRelatedDatasets(datasets), keys,
                    owner.columnSource, owner::selectTable, parent, table, CheckableItem.joinFor(parent, table, keys), new ArrayList()));
            dialog.setTitle("Add dataset from a one-to-one relationship");
            if (dialog.open() != 0) {
                return;
            }
            TableDataset joined = newDataset(dialog.getTable());
            owner.datasetsByName.put(joined.getName(), joined);
            context.addJoin(new DatasetJoin(joined, dialog.getParentDataset().getName(), (List<JoinCondition>) dialog.getJoinColumns()));
            owner.refreshAll();
        });
    }

    /**
     * Adds an array made from a one-to-many relationship under the chosen name.
     */
    private void addArray(SchemaTree.Item item) {
        ContentNode object = (ContentNode) item.node;
        owner.runWhenCurrent(() -> {
            ObjectSourceDialog dialog = relationDialog(object, new ExistingNames(new HashSet<>(object.getFieldNames()), ""));
            if (dialog.open() != 0) {
                return;
            }
            object.putField(dialog.getSelectedName(), arrayFrom(dialog));
            owner.refreshAll();
            owner.schemaTree.expand(item);
        });
    }

    /**
     * Asks for the table, the dataset its rows join to and the join columns, offering first a
     * table with a foreign key to the dataset of the node's rows.
     */
    private ObjectSourceDialog relationDialog(TreeNode node, ExistingNames names) {
        DatasetResolver resolver = new DatasetResolver(owner.getConfiguration());
        List<Dataset> datasets = resolver.collectDatasets(resolver.refForNode(node));
        List keys = owner.findRelatedTables(datasets);
        Dataset parent = datasets.get(0);
        TableName table = relatedTableOf(parent, keys, true);
        ImportSourceSpec spec = ImportSourceSpec.ofDataset(datasets, owner.collectRelatedDatasets(datasets), keys, owner.columnSource,
                owner::selectTable, parent, table, CheckableItem.joinFor(parent, table, keys), new ArrayList());
        ObjectSourceDialog dialog = names == null ? new ObjectSourceDialog(owner.getShell(), spec) : new ObjectSourceDialog(owner.getShell(), spec, names);
        dialog.setTitle("Add array from a one-to-many relationship");
        return dialog;
    }

    private JoinNode arrayFrom(ObjectSourceDialog dialog) {
        TableDataset child = newDataset(dialog.getConnection());
        owner.datasetsByName.put(child.getName(), child);
        JoinNode array = new JoinNode(new DatasetContext(child, dialog.getDataset().getName(), (List<JoinCondition>) dialog.getUnits()));
        TreeNode content = contentFor(dialog.getContentMode(), child, array.getContext().getJoinConditions());
        if (content != null) {
            array.setChild(content);
        }
        return array;
    }

    /**
     * The first other table with a foreign key to the dataset's table (children), or that the
     * dataset's table has a foreign key to (not children); null when there is none.
     */
    private static TableName relatedTableOf(Dataset parent, List keys, boolean children) {
        if (!(parent instanceof TableDataset)) {
            return null;
        }
        TableName parentTable = ((TableDataset) parent).toTableRef().trimmed();
        for (Object item : keys) {
            ForeignKey key = (ForeignKey) item;
            TableName source = key.getSourceTable().trimmed();
            TableName target = key.getTargetTable().trimmed();
            if (children && target.equals(parentTable) && !source.equals(parentTable)) {
                return source;
            } else if (!children && source.equals(parentTable) && !target.equals(parentTable)) {
                return target;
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
