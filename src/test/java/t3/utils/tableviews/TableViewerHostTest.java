/*
 * Tests the table viewer host on a fresh shell per test. Setup gives the host two columns, c0 and
 * c1, each labelled from one index of a string array, over three rows in an order that is sorted
 * in neither column. The tests cover sorting through the host's sorter, width changes reaching
 * both the table and column listeners, the editing policy of a column model, and which key presses
 * count as Enter.
 */
package t3.utils.tableviews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TableViewerHostTest {

  /**
   * Rebuilt before each test; the shell is disposed afterwards, which also disposes the host's
   * table.
   */
  Shell           shell;
  TableViewerHost host;
  List<String[]>  rows;

  @BeforeEach
  void setUp() {
    shell = new Shell(Display.getDefault());
    host = new TableViewerHost(shell, SWT.BORDER);
    // Column 0 reads b, c, a and column 1 reads 1, 3, 2, so any sort changes the first row.
    rows = new ArrayList<>(Arrays.asList(new String[] { "b", "1" }, new String[] { "c", "3" }, new String[] { "a", "2" }));
    for (int i = 0; i < 2; i++) {
      // Copied so that the label lambda captures a fixed index instead of the loop variable.
      int index = i;
      DefaultTableColumn column = new DefaultTableColumn("c" + i);
      column.setText("Column " + i);
      column.setWidth(80);
      column.setLabelProvider(row -> ((String[]) row)[index]);
      host.addColumn(column);
    }
    host.setInput(rows);
  }

  @AfterEach
  void tearDown() {
    shell.dispose();
  }

  private String firstCell(int column) {
    return host.getTable().getItem(0).getText(column);
  }

  @Test
  void headerClickSortsAndSecondClickReverses() {
    // The first sort on column 1 is ascending, so "1" comes first. Sorting the same column again
    // reverses the order, so "3" comes first. Switching to column 0 starts ascending again, so "a"
    // comes first.
    host.sorter.sort(host.getTable().getColumn(1));
    assertEquals("1", firstCell(1));
    host.sorter.sort(host.getTable().getColumn(1));
    assertEquals("3", firstCell(1));
    host.sorter.sort(host.getTable().getColumn(0));
    assertEquals("a", firstCell(0));
  }

  @Test
  void columnWidthReachesTableAndListeners() {
    TableColumnModel model = host.getColumns().get(0);
    AtomicInteger events = new AtomicInteger();
    model.addListener(new ColumnListener() {
      @Override
      public void onWidthChanged() {
        events.incrementAndGet();
      }
    });
    // The second call sets the width the column already has, so listeners must be notified only
    // once while the table shows 120.
    model.setWidth(120);
    model.setWidth(120);
    assertEquals(120, host.getTable().getColumn(0).getWidth());
    assertEquals(1, events.get());
  }

  @Test
  void editingFollowsTheColumnPolicy() {
    TableColumnModel model = host.getColumns().get(0);
    // Before a policy is set, the column refuses to edit any row.
    assertFalse(model.getEditingPolicy().canEdit(rows.get(0)));
    model.setEditingPolicy(new CellEditingSupport() {
      @Override
      public boolean canEdit(Object element) {
        return true;
      }

      @Override
      public CellEditor getCellEditor(Object element, Composite parent) {
        return new TextCellEditor(parent);
      }

      @Override
      public Object getValue(Object element) {
        return ((String[]) element)[0];
      }

      @Override
      public void setValue(Object element, Object value) {
        ((String[]) element)[0] = (String) value;
      }
    });
    // A second host built with the same model after its policy changed; editing the first row in
    // column 0 must open the text cell editor.
    TableViewerHost editable = new TableViewerHost(shell, SWT.NONE);
    editable.addColumn(model);
    editable.setInput(rows);
    editable.getViewer().editElement(rows.get(0), 0);
    assertTrue(editable.getViewer().isCellEditorActive());
  }

  @Test
  void onlyEnterIsReportedAsEnter() {
    AtomicInteger enters = new AtomicInteger();
    host.addListener(new TableViewerListener() {
      @Override
      public void onEnterPressed() {
        enters.incrementAndGet();
      }
    });
    // Left arrow, right arrow and CR are each sent as KeyDown; only CR may reach onEnterPressed.
    for (int key : new int[] { SWT.ARROW_LEFT, SWT.ARROW_RIGHT, SWT.CR }) {
      Event event = new Event();
      event.keyCode = key;
      host.getTable().notifyListeners(SWT.KeyDown, event);
    }
    assertEquals(1, enters.get());
  }
}
