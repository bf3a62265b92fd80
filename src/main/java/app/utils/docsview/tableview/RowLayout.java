package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import t3.utils.docsview.tableview.TableRow;

/**
 * The lines and keys of a table view node and its cursor. {@link LayoutInit} fills the lines from the keys,
 * {@link LayoutSync} moves the cursor to a named line.
 */
public class RowLayout {

	private final TableViewNode node;
	private final List<ColumnKey> sourceKeys;
	private final List<TableRow> columns = new ArrayList<>();
	private Cursor2 cursor;

	public RowLayout(TableViewNode node, Collection<ColumnKey> sourceKeys, Cursor2 cursor) {
		this.node = node;
		// The keys are copied and read-only; the lines change only through setColumns.
		this.sourceKeys = Collections.unmodifiableList(new ArrayList<>(sourceKeys));
		this.cursor = cursor;
	}

	public TableViewNode getNode() {
		return node;
	}

	public List<ColumnKey> getSourceKeys() {
		return sourceKeys;
	}

	/**
	 * The keys of the node's rows, in the order they were given.
	 */
	public List<ColumnKey> getKeys() {
		return sourceKeys;
	}

	/**
	 * The live list, which changes whenever setColumns runs.
	 */
	public List<TableRow> getColumns() {
		return columns;
	}

	/**
	 * Clearing first makes a second fill replace the lines rather than add to them.
	 */
	void setColumns(List<TableRow> columns) {
		this.columns.clear();
		this.columns.addAll(columns);
	}

	public Cursor2 getCursor() {
		return cursor;
	}

	public void setCursor(Cursor2 cursor) {
		this.cursor = cursor;
	}

	/**
	 * What the node's spec keeps of the layout for a rebuild: the cursor.
	 */
	public Cursor2 getState() {
		// The same object as getCursor, so LayoutSync's moves show up here.
		return cursor;
	}
}
