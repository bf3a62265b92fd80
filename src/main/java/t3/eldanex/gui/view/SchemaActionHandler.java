package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import app.utils.NumberFormatter;
import app.veltavio.TableName;
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ColumnRef;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetNode;
import t3.utils.datasets.JoinCondition;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.PlanIndex;
import t3.utils.datasets.TableDataset;
import t3.utils.datasets.TreeNode;
import t3.utils.mapping.DatasetResolver;
import t3.utils.mapping.MetadataHelper;
import t3.utils.model.DatasetRef;
import t3.veltavio.schema.ColumnInfo;
import t3.veltavio.schema.ForeignKey;

/**
 * Carries out the edits the field tree offers on the tab's mapping: fields of an object can be
 * edited, moved and removed; an object gets new fields, objects, arrays and one-to-one joined
 * datasets; an array can be emptied and given new content. An array is made from a one-to-many
 * relationship: the rows of a table joined to the object's rows.
 */
class SchemaActionHandler implements FieldActionHandler {
    final SqlMigrationTab owner;

    SchemaActionHandler(SqlMigrationTab owner) {
        this.owner = owner;
    }

    @Override
    public void addFinalField(ContentNode object) {
        addField(object);
    }

    @Override
    public void addArrayField(ContentNode object) {
        addArray(object);
    }

    @Override
    public void addObjectField(ContentNode object) {
        // The object's current field names go to the dialog so a new name can be checked against
        // them.
        FieldNameDialog dialog = new FieldNameDialog(owner.getShell(), new ExistingNames(new HashSet<>(object.getFieldNames()), ""));
        // 0 is the dialog's OK code. Any other result leaves the object unchanged.
        if (dialog.open() == 0) {
            object.putField(dialog.getFieldName(), new ContentNode());
            owner.refreshAll();
        }
    }

    @Override
    public void edit(ContentNode object, String field) {
        // The cast assumes the field holds a column value. Any other node fails here.
        editField(object, field, (ColumnNode) object.getNode(field));
    }

    /**
     * Edits the column of a value row: the field that holds it, or the array whose content it is.
     */
    @Override
    public void edit(ColumnNode column) {
        // A column is either a field of an object or the content of an array. The field case is
        // tried first.
        ContentNode parent = new PlanIndex(owner.getConfiguration()).getParent(column);
        if (parent != null) {
            for (Pair<String, TreeNode> entry : parent.getEntries()) {
                // Identity comparison finds this exact node, even if another field holds an equal
                // one.
                if (entry.getValue() == column) {
                    editField(parent, entry.getKey(), column);
                    return;
                }
            }
        }
        // If it is not a field, this finds the array whose direct child is this column. If neither
        // search matches, nothing happens.
        for (TreeNode node : owner.getConfiguration().getAllNodes()) {
            if (node instanceof JoinNode && ((JoinNode) node).getChild() == column) {
                setValueAsContent((JoinNode) node, column.getColumnRef());
                return;
            }
        }
    }

    @Override
    public void setObjectAsContent(JoinNode array) {
        owner.runWhenCurrent(() -> {
            // Each element becomes an object created from the array's own dataset.
            array.setChild(owner.getMetadataHelper().createObject(array.getContext().getDataset()));
            owner.refreshAll();
        });
    }

    @Override
    public void setFinalValueAsContent(JoinNode array) {
        // No column is preselected here, unlike when an existing value is edited.
        setValueAsContent(array, null);
    }

    @Override
    public void setArrayAsContent(JoinNode array) {
        owner.runWhenCurrent(() -> {
            // No names are passed because the nested array is the content, not a named field.
            ObjectSourceDialog dialog = relationDialog(array, null);
            if (dialog.open() == 0) {
                array.setChild(arrayFrom(dialog));
                owner.refreshAll();
            }
        });
    }

    @Override
    public void clearArray(JoinNode array) {
        // Only the content goes. The array and its join stay.
        array.removeChild();
        owner.refreshAll();
    }

    @Override
    public void moveFieldUp(ContentNode object, String field) {
        // -1 moves the field one place toward the start, and 1 one place toward the end.
        object.moveField(field, -1);
        owner.refreshAll();
    }

    @Override
    public void moveFieldDown(ContentNode object, String field) {
        object.moveField(field, 1);
        owner.refreshAll();
    }

    @Override
    public void removeFields(List<Pair<ContentNode, String>> fields) {
        // Fields are removed one by one, and the tree is refreshed once at the end.
        for (Pair<ContentNode, String> field : fields) {
            field.getFirst().removeField(field.getSecond());
        }
        owner.refreshAll();
    }

    /**
     * Adds a field with the value of a column of the object's datasets.
     */
    private void addField(ContentNode object) {
        owner.runWhenCurrent(() -> {
            List<ColumnRef> columns = owner.getColumnsFor(object);
            // With no readable columns there is nothing to offer, so the dialog is not opened.
            if (columns.isEmpty()) {
                owner.warnColumnsUnavailable();
                return;
            }
            ColumnFieldDialog dialog = new ColumnFieldDialog(owner.getShell(), columns, null, new ExistingNames(new HashSet<>(object.getFieldNames()), ""));
            dialog.setTitle("Add field");
            if (dialog.open() == 0) {
                object.putField(dialog.getFieldName(), fieldFor(dialog.getColumn(), object));
                owner.refreshAll();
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
            // The current column is preselected. No names are passed because the field keeps its
            // name.
            ColumnFieldDialog dialog = new ColumnFieldDialog(owner.getShell(), columns, field.getColumnRef(), null);
            dialog.setTitle("Edit field");
            if (dialog.open() == 0) {
                parent.putField(name, fieldFor(dialog.getColumn(), parent));
                owner.refreshAll();
            }
        });
    }

    /**
     * Makes each element of the array the value of one column (the given one preselected).
     */
    private void setValueAsContent(JoinNode array, ColumnRef current) {
        owner.runWhenCurrent(() -> {
            List<ColumnRef> columns = owner.getColumnsFor(array);
            if (columns.isEmpty()) {
                owner.warnColumnsUnavailable();
                return;
            }
            ColumnFieldDialog dialog = new ColumnFieldDialog(owner.getShell(), columns, current, null);
            dialog.setTitle("Set array content");
            if (dialog.open() == 0) {
                array.setChild(fieldFor(dialog.getColumn(), array));
                owner.refreshAll();
            }
        });
    }

    private ColumnNode fieldFor(ColumnRef ref, TreeNode node) {
        DatasetResolver resolver = new DatasetResolver(owner.getConfiguration());
        // Only datasets reachable from the node are searched, so a same-named column of an
        // unrelated dataset is never used.
        for (Dataset dataset : resolver.collectDatasets(resolver.refForNode(node))) {
            if (dataset.getName().equals(ref.getDatasetName())) {
                for (ColumnInfo column : owner.getMetadata().getColumns(dataset)) {
                    if (column.getName().equals(ref.getColumn())) {
                        return owner.getMetadataHelper().createField(dataset, column);
                    }
                }
            }
        }
        // Reached when the chosen column matches no column read for those datasets.
        throw new IllegalArgumentException("Unknown column " + ref.getDatasetName() + "." + ref.getColumn());
    }

    /**
     * Joins a dataset one-to-one to the rows of the dataset node: a new dataset of a table,
     * offering first a table the node's dataset has a foreign key to, or a dataset already in the
     * mapping. Its columns can then be used in the fields under the node.
     */
    @Override
    public void addOneToOne(DatasetNode node) {
        owner.runWhenCurrent(() -> {
            DatasetContext context = node.getContext();
            List<Dataset> datasets = new DatasetResolver(owner.getConfiguration()).collectDatasets(context);
            // These are ForeignKey items, and relatedTableOf casts each one.
            List keys = owner.findRelatedTables(datasets);
            // The first dataset is taken as the node's own. An empty list throws here.
            Dataset parent = datasets.get(0);
            // false looks for a table this dataset points to, the one side of the relationship.
            TableName table = relatedTableOf(parent, keys, false);
            // Datasets already visible from this node are left out of the reuse list.
            List<DatasetRef> reusable = owner.getConfiguration().getAllDatasets().stream().filter(dataset -> !datasets.contains(dataset))
                    .map(DatasetRef::new).collect(Collectors.toList());
            NewOrReuseDialog dialog = new NewOrReuseDialog(owner.getShell(), ImportSourceSpec.ofDataset(datasets, owner.collectRelatedDatasets(datasets), keys,
                    owner.columnSource, owner::selectTable, parent, table, CheckableItem.joinFor(parent, table, keys), reusable), new ExistingNames(usedNames(), ""));
            dialog.setTitle("Add dataset from a one-to-one relationship");
            if (dialog.open() != 0) {
                return;
            }
            Dataset joined;
            // A new dataset is also made when reuse was chosen but no dataset was picked.
            if (dialog.isNewDataset() || dialog.getSelectedDataset() == null) {
                joined = newDataset(dialog.getSelectedDatasetName(), dialog.getConnection());
                // Registering the name here makes usedNames count it, so the next new dataset gets
                // a different name.
                owner.datasetsByName.put(joined.getName(), joined);
            } else {
                joined = dialog.getSelectedDataset().getDataset();
            }
            // The join names the parent dataset as chosen in the dialog.
            context.addJoin(new DatasetJoin(joined, dialog.getDataset().getName(), (List<JoinCondition>) dialog.getUnits()));
            owner.refreshAll();
        });
    }

    /**
     * Adds an array made from a one-to-many relationship under the chosen name.
     */
    private void addArray(ContentNode object) {
        owner.runWhenCurrent(() -> {
            // Names already in the object are passed so the array's name is checked against them.
            ObjectSourceDialog dialog = relationDialog(object, new ExistingNames(new HashSet<>(object.getFieldNames()), ""));
            if (dialog.open() != 0) {
                return;
            }
            object.putField(dialog.getSelectedName(), arrayFrom(dialog));
            owner.refreshAll();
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
        // get(0) throws if the node resolves to no datasets.
        Dataset parent = datasets.get(0);
        // true looks for a table pointing to this one, the many side.
        TableName table = relatedTableOf(parent, keys, true);
        ImportSourceSpec spec = ImportSourceSpec.ofDataset(datasets, owner.collectRelatedDatasets(datasets), keys, owner.columnSource,
                owner::selectTable, parent, table, CheckableItem.joinFor(parent, table, keys), new ArrayList());
        // Without names the dialog asks for no field name, as when setting array content.
        ObjectSourceDialog dialog = names == null ? new ObjectSourceDialog(owner.getShell(), spec) : new ObjectSourceDialog(owner.getShell(), spec, names);
        dialog.setTitle("Add array from a one-to-many relationship");
        return dialog;
    }

    private JoinNode arrayFrom(ObjectSourceDialog dialog) {
        // The dataset is named after its table, made unique against every name in use.
        TableDataset child = newDataset(dialog.getConnection().getTable(), dialog.getConnection());
        owner.datasetsByName.put(child.getName(), child);
        JoinNode array = new JoinNode(new DatasetContext(child, dialog.getDataset().getName(), (List<JoinCondition>) dialog.getUnits()));
        TreeNode content = contentFor(dialog.getContentMode(), child, array.getContext().getJoinConditions());
        // A mode that gives no content leaves the array without a child.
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
        // Both sides are compared in trimmed form.
        TableName parentTable = ((TableDataset) parent).toTableRef().trimmed();
        for (Object item : keys) {
            ForeignKey key = (ForeignKey) item;
            TableName source = key.getSourceTable().trimmed();
            TableName target = key.getTargetTable().trimmed();
            // Self-references are skipped either way. Take a key from orders to customers. For
            // parent customers, children gives orders. For parent orders, not children gives
            // customers.
            if (children && target.equals(parentTable) && !source.equals(parentTable)) {
                return source;
            } else if (!children && source.equals(parentTable) && !target.equals(parentTable)) {
                return target;
            }
        }
        return null;
    }

    private Set<String> usedNames() {
        // Datasets of the mapping and those created in this tab both count as used.
        Set<String> used = owner.getConfiguration().getAllDatasets().stream().map(Dataset::getName).collect(Collectors.toSet());
        used.addAll(owner.datasetsByName.keySet());
        return used;
    }

    private TableDataset newDataset(String name, TableName table) {
        return new TableDataset(NumberFormatter.uniqueName(name, usedNames()), table.getDatabase(), table.getSchema(), table.getTable());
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
                // Say the join is on order_id and the columns are order_id, item and qty. The
                // value is item. If every column is a join column, the first column is used.
                Set<String> joinColumns = join.stream().map(JoinCondition::getChildColumn).collect(Collectors.toSet());
                List<ColumnInfo> columns = owner.getMetadata().getColumns(child);
                // The orElse argument is evaluated first, so an empty column list throws here even
                // when a match exists.
                ColumnInfo value = columns.stream().filter(column -> !joinColumns.contains(column.getName())).findFirst().orElse(columns.get(0));
                return helper.createField(child, value);
            default:
                return null;
        }
    }
}
