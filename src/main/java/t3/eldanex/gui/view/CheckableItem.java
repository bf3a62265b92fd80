/*
 * Builds a three-column grid: a parent-dataset combo, a table combo with a button to pick another
 * table, a list of join rows, and the owner's panel underneath. setSpec fills the combos from an
 * ImportSourceSpec. Each combo's items stay in the same order as the datasets and tables lists, so
 * a selection index maps straight back to its object. Changing the parent or the table rebuilds
 * the join rows from joinFor, which discards rows edited by hand. Every change then hands a fresh
 * SourceSelection to the change listener.
 */
package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.TableName;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.JoinCondition;
import t3.utils.datasets.TableDataset;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.veltavio.schema.ForeignKey;

/**
 * Chooses the source of joined rows: the parent dataset, the table, and the column pairs that
 * join them. Choosing a table that has a foreign key to or from the parent's table fills in the
 * join columns from the key. The owner's own panel goes below.
 */
class CheckableItem extends Composite {
    /**
     * Kept after setSpec because later steps read its rows, filters and converter.
     */
    private ImportSourceSpec spec;
    private final Composite panel;
    private final Combo parentCombo;
    private final Combo tableCombo;
    private final Composite joinArea;
    /**
     * One pair of combos per join row, parent column first and table column second. The pairs are
     * rebuilt together with the widgets in joinArea.
     */
    private final List<Combo[]> joinRows = new ArrayList<>();
    /**
     * Parallel to parentCombo's items: item i of the combo is datasets.get(i).
     */
    private final List<Dataset> datasets = new ArrayList<>();
    /**
     * Parallel to tableCombo's items. selectTable appends to both, so the indices stay aligned.
     */
    private final List<TableName> tables = new ArrayList<>();
    /**
     * Starts as a no-op, so the fireChange at the end of the constructor's setSpec call reports to
     * nobody. Owners read getSelection themselves for the first state.
     */
    private Consumer<SourceSelection> changeListener = selection -> {
    };

    CheckableItem(Composite parent, int style, ImportSourceSpec spec, Function<Composite, Composite> panelFactory) {
        super(parent, style);
        // The grid has three columns. Rows are: a label and the parent combo spanning two cells; a
        // label, the table combo and the Other table button; the join label, the join area and the
        // Add condition button; then the panel across all three.
        setLayout(GridLayoutBuilder.compact().columns(3).spacing(5, 5).build());
        new Label(this, SWT.NONE).setText("Parent dataset:");
        parentCombo = new Combo(this, SWT.READ_ONLY);
        parentCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).span(2, 1).build());
        // A new parent makes the join columns out of date, so the rows are replaced by the
        // foreign-key default before the change is reported.
        parentCombo.addListener(SWT.Selection, e -> {
            fillJoin(defaultJoin());
            fireChange();
        });
        new Label(this, SWT.NONE).setText("Table:");
        tableCombo = new Combo(this, SWT.READ_ONLY);
        tableCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        tableCombo.addListener(SWT.Selection, e -> {
            fillJoin(defaultJoin());
            fireChange();
        });
        Button otherTable = new Button(this, SWT.PUSH);
        otherTable.setText("Other table...");
        otherTable.addListener(SWT.Selection, e -> chooseOtherTable());
        Label joinLabel = new Label(this, SWT.NONE);
        joinLabel.setText("Join on:");
        joinLabel.setLayoutData(GridDataBuilder.fill().align(SWT.BEGINNING, SWT.BEGINNING).build());
        joinArea = new Composite(this, SWT.NONE);
        joinArea.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        joinArea.setLayout(GridLayoutBuilder.compact().columns(3).spacing(5, 5).build());
        Button addCondition = new Button(this, SWT.PUSH);
        addCondition.setText("Add condition");
        addCondition.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.BEGINNING).build());
        addCondition.addListener(SWT.Selection, e -> {
            // Adds an empty row below the existing ones without touching them. The shell is laid
            // out again so the new row gets room.
            addJoinRow(null);
            getShell().layout(true, true);
            fireChange();
        });
        // Created last so it sits in the bottom row. The factory gets this composite as its
        // parent.
        panel = panelFactory.apply(this);
        panel.setLayoutData(GridDataBuilder.fill().grab(true, false).span(3, 1).build());
        // Must run after every widget above exists, because it fills the combos and the join area.
        setSpec(spec);
    }

    /**
     * Fills the choices and the initial selection from the spec.
     */
    public void setSpec(ImportSourceSpec spec) {
        this.spec = spec;
        datasets.clear();
        datasets.addAll(spec.columns);
        parentCombo.removeAll();
        datasets.forEach(dataset -> parentCombo.add(dataset.getName()));
        // Falls back to the first dataset when spec.dataset is not in the list. With no datasets,
        // SWT ignores the out-of-range index and nothing is selected.
        parentCombo.select(Math.max(0, datasets.indexOf(spec.dataset)));
        tables.clear();
        // Items of spec.columnTypes are cast to TableName and stored in trimmed form, the same
        // form joinFor compares.
        for (Object table : spec.columnTypes) {
            tables.add(((TableName) table).trimmed());
        }
        tableCombo.removeAll();
        tables.forEach(table -> tableCombo.add(table.getQualifiedName()));
        // A table that is not in the list is appended by selectTable rather than dropped.
        if (spec.sqlConnection != null) {
            selectTable(spec.sqlConnection.trimmed());
        }
        // A non-empty join from the spec wins. Null or empty falls back to the foreign-key default
        // for the selected parent and table.
        List<JoinCondition> join = spec.unitsList == null || spec.unitsList.isEmpty() ? defaultJoin() : spec.unitsList;
        fillJoin(join);
        fireChange();
    }

    public Composite getPanel() {
        return panel;
    }

    public void setChangeListener(Consumer<SourceSelection> listener) {
        this.changeListener = listener;
    }

    public SourceSelection getSelection() {
        List<JoinCondition> join = new ArrayList<>();
        // Each row becomes one condition. A combo with nothing selected gives null, so an
        // untouched blank row yields a condition with two null columns.
        for (Combo[] row : joinRows) {
            join.add(new JoinCondition(textOrNull(row[0]), textOrNull(row[1])));
        }
        return new SourceSelection(selectedDataset(), selectedTable(), join);
    }

    private static String textOrNull(Combo combo) {
        return combo.getSelectionIndex() < 0 ? null : combo.getItem(combo.getSelectionIndex());
    }

    private Dataset selectedDataset() {
        int index = parentCombo.getSelectionIndex();
        // Returns null when nothing is selected or the index has no dataset.
        return index < 0 || index >= datasets.size() ? null : datasets.get(index);
    }

    private TableName selectedTable() {
        int index = tableCombo.getSelectionIndex();
        return index < 0 ? null : tables.get(index);
    }

    private void selectTable(TableName table) {
        // Appending to both lists keeps item i of tableCombo pointing at tables.get(i). A table
        // already in the list is just selected.
        if (!tables.contains(table)) {
            tables.add(table);
            tableCombo.add(table.getQualifiedName());
        }
        tableCombo.select(tables.indexOf(table));
    }

    private void chooseOtherTable() {
        // spec.converter is applied to the shell and its result is cast to TableName. Null is
        // taken as no choice and leaves everything unchanged.
        TableName table = (TableName) spec.converter.apply((Shell) getShell());
        if (table != null) {
            selectTable(table.trimmed());
            fillJoin(defaultJoin());
            fireChange();
        }
    }

    private List<JoinCondition> defaultJoin() {
        // Reads the current combo selections, so it must be called after they are set. spec.rows
        // supplies the foreign keys.
        return joinFor(selectedDataset(), selectedTable(), spec.rows);
    }

    /**
     * The join columns of a foreign key between the parent's table and the table, in either
     * direction; empty when there is none or the parent is not a table.
     */
    static List<JoinCondition> joinFor(Dataset parent, TableName table, List keys) {
        if (!(parent instanceof TableDataset) || table == null) {
            return Collections.emptyList();
        }
        TableName parentTable = ((TableDataset) parent).toTableRef().trimmed();
        // The first key that matches in either direction wins; later keys between the same tables
        // are not looked at.
        for (Object item : keys) {
            ForeignKey key = (ForeignKey) item;
            TableName source = key.getSourceTable().trimmed();
            TableName target = key.getTargetTable().trimmed();
            List<JoinCondition> join = new ArrayList<>();
            // The table holds the key that points at the parent. For a key orders(customer_id) to
            // customers(id), with parent customers and table orders, the pair becomes (id,
            // customer_id), parent column first.
            if (source.equals(table) && target.equals(parentTable)) {
                for (int i = 0; i < key.getSourceColumns().size(); i++) {
                    join.add(new JoinCondition(key.getTargetColumns().get(i), key.getSourceColumns().get(i)));
                }
                return join;
            } else if (source.equals(parentTable) && target.equals(table)) {
                for (int i = 0; i < key.getSourceColumns().size(); i++) {
                    join.add(new JoinCondition(key.getSourceColumns().get(i), key.getTargetColumns().get(i)));
                }
                return join;
            }
        }
        return Collections.emptyList();
    }

    private void fillJoin(List<JoinCondition> join) {
        // Disposes both combos and the "=" label of every row, then forgets the combo pairs, so
        // the widgets and joinRows stay in step.
        for (Control child : joinArea.getChildren()) {
            child.dispose();
        }
        joinRows.clear();
        // An empty join still shows one blank row to fill in. With at least one condition, only
        // those rows are added.
        if (join.isEmpty()) {
            addJoinRow(null);
        }
        join.forEach(this::addJoinRow);
        // The number of rows may have changed, so the whole shell is laid out again.
        getShell().layout(true, true);
    }

    private void addJoinRow(JoinCondition condition) {
        // Column lists come from the current selections. With no parent or no table, that side's
        // combo is empty.
        Dataset parent = selectedDataset();
        TableName table = selectedTable();
        List parentColumns = parent == null ? Collections.emptyList() : spec.filters.listColumns(parent);
        List tableColumns = table == null ? Collections.emptyList() : spec.filters.listColumns(table);
        // Created in the order combo, "=", combo, so each row fills one line of the three-column
        // join area.
        Combo parentColumn = columnCombo(parentColumns, condition == null ? null : condition.getParentColumn());
        new Label(joinArea, SWT.NONE).setText("=");
        Combo tableColumn = columnCombo(tableColumns, condition == null ? null : condition.getChildColumn());
        joinRows.add(new Combo[]{parentColumn, tableColumn});
    }

    private Combo columnCombo(List columns, String selected) {
        Combo combo = new Combo(joinArea, SWT.READ_ONLY);
        combo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        for (Object column : columns) {
            combo.add((String) column);
        }
        // indexOf gives -1 for null or for a name not in the list. SWT ignores that index, so the
        // combo stays unselected.
        combo.select(columns.indexOf(selected));
        combo.addListener(SWT.Selection, e -> fireChange());
        return combo;
    }

    private void fireChange() {
        // Builds a new SourceSelection from the widgets on each call.
        changeListener.accept(getSelection());
    }
}
