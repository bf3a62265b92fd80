/*
 * Holds table view settings and persists them as XML through XmlSerializer. Per column it keeps
 * width, a hidden flag, an index and per-table-level embedded-field expansion, and it also keeps a
 * sort mode. Column states sit in a concurrent map and are created lazily with the default width
 * on first lookup, so every per-column getter can add an entry. Level states are created the same
 * way inside each column state, keyed by the table level's key. copy round-trips through
 * serialization.
 */
package utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import app.utils.ManagedComponent;
import app.utils.ViewState;
import app.utils.XmlSerializer;
import t3.utils.widgets.DisplayDpi;
import t3.utils.docsview.tableview.Column;
import t3.utils.docsview.tableview.TableLevel;
import t3.utils.settings.AppSettings;

public final class DocsTableViewState implements ViewState {

  static final String KEY = "DocsTableViewState";

  /**
   * Each key is a new ExportOptionsPage(column) built in columnState, so finding an existing entry
   * depends on how ExportOptionsPage defines equality.
   */
  final ConcurrentHashMap<ExportOptionsPage, ColumnState> columnStates = new ConcurrentHashMap<>();

  /**
   * Both fields are transient, so serializers that honor the modifier leave them out of the XML.
   */
  public final transient int defaultColumnWidth;
  public final transient int defaultRowHeight;

  public SortMode sortMode = null;

  public DocsTableViewState(int defaultColumnWidth, int defaultRowHeight) {
    this.defaultColumnWidth = defaultColumnWidth;
    this.defaultRowHeight = defaultRowHeight;
  }

  /**
   * Defaults are a column width of 125 and a row height of 10, each passed through
   * DisplayDpi.scale.
   */
  public DocsTableViewState() {
    this(
            DisplayDpi.scale(125),
            DisplayDpi.scale(10)
    );
  }

  /**
   * Registers DocsViewStateRegistry as a converter and aliases this class as "DocsTableViewState"
   * in the XML.
   */
  public static void registerConverters(XStream xstream) {
    xstream.registerConverter(new DocsViewStateRegistry());
    xstream.aliasType("DocsTableViewState", DocsTableViewState.class);
  }

  public void setSortMode(SortMode sortMode) {
    this.sortMode = sortMode;
  }

  public SortMode getSortMode() {
    return sortMode;
  }

  /**
   * Affects only columns already in the map. Columns created later get the default width anyway.
   */
  public void resetColumnWidths() {
    Iterator iterator = columnStates.values().iterator();
    while (iterator.hasNext())
      ((ColumnState) iterator.next()).width = defaultColumnWidth;
  }

  public void unhideAllColumns() {
    Iterator iterator = columnStates.values().iterator();
    while (iterator.hasNext())
      ((ColumnState) iterator.next()).isHidden = false;
  }

  /**
   * Only widths of exactly 0 are reset. For example, widths 0 and 40 become the default and 40.
   */
  public void restoreZeroWidths() {
    for (ColumnState columnState : (Collection<ColumnState>) columnStates.values()) {
      if (columnState.width == 0)
        columnState.width = defaultColumnWidth;
    }
  }

  /**
   * Any exception while parsing or casting is swallowed, and a fresh default state is returned
   * instead.
   */
  public static DocsTableViewState fromSerialized(String serialized) {
    try {
      return (DocsTableViewState) XmlSerializer.getInstance().fromXML(serialized);
    } catch (Exception ignored) {
    }
    return new DocsTableViewState();
  }

  @Override
  public String serialize() {
    return XmlSerializer.getInstance().toXML(this);
  }

  /**
   * Empty means no sort mode and every column and level at default. An explicit false for
   * embedded-field expansion still counts as non-default.
   */
  @Override
  public boolean isEmpty() {
    return sortMode == null &&
            columnStates.values().stream()
                    .allMatch(ColumnState::isDefault);
  }

  public void clear() {
    sortMode = null;
    columnStates.clear();
  }

  /**
   * Copies by serializing and parsing back. If parsing fails, fromSerialized hands back defaults
   * rather than raising an error.
   */
  public DocsTableViewState copy() {
    return fromSerialized(serialize());
  }

  /**
   * compute keeps the existing level state or inserts a new one, so even reading a flag records an
   * entry for that column and level.
   */
  private LevelState levelState(TableLevel tableLevel, Column column) {
    ColumnState columnState = this.columnState(column);
    return (LevelState) columnState.levelStates.compute(
            tableLevel.getKey(),
            (key, levelState) -> levelState != null
                    ? levelState
                    : new LevelState()
    );
  }

  /**
   * Creates the column state with the default width on first access. Getters such as
   * getColumnWidth or isColumnHidden therefore add entries as a side effect.
   */
  private ColumnState columnState(Column column) {
    return (ColumnState) columnStates.compute(
            new ExportOptionsPage(column),
            (key, value) -> value != null
                    ? value
                    : new ColumnState(defaultColumnWidth)
    );
  }

  public int getColumnWidth(Column column) {
    return columnState(column).width;
  }

  public void setColumnWidth(Column column, int width) {
    columnState(column).width = width;
  }

  public boolean isColumnHidden(Column column) {
    return columnState(column).isHidden;
  }

  public void showColumn(Column column) {
    columnState(column).isHidden = false;
  }

  public void hideColumn(Column column) {
    columnState(column).isHidden = true;
  }

  /**
   * Sets the flag to false rather than null. Afterwards LevelState.isDefault is false and the
   * app-wide default is no longer consulted.
   */
  public void resetEmbeddedFields() {
    for (ColumnState columnState : (Collection<ColumnState>) columnStates.values()) {
      Iterator iterator = columnState.levelStates.values().iterator();
      while (iterator.hasNext()) {
        ((LevelState) iterator.next()).expandEmbeddedFields = false;
      }
    }
  }

  public void setExpandEmbeddedFields(TableLevel tableLevel, Column column, boolean expand) {
    LevelState levelState = levelState(tableLevel, column);
    levelState.expandEmbeddedFields = expand;
  }

  public boolean getExpandEmbeddedFields(TableLevel tableLevel, Column column) {
    LevelState levelState = levelState(tableLevel, column);
    return levelState.getExpandEmbeddedFields();
  }

  /**
   * Overwrites the index of every stored column from a map keyed by column name. Stored columns
   * missing from the map get null, and names with no stored column are ignored. Map values are
   * cast to Integer.
   */
  public void setColumnIndexes(Map columnIndexes) {
    columnStates.forEach((exportOptionsPage, columnState) -> {
      columnState.columnIndex = (Integer) columnIndexes.getOrDefault(exportOptionsPage.column.getName(null), null);
    });
  }

  /**
   * Inverse of setColumnIndexes: it returns only columns with a non-null index, keyed by name. If
   * two columns share a name, the first one the stream meets is kept.
   */
  public Map getColumnIndexes() {
    return (Map) columnStates.entrySet().stream()
            .filter(entry -> ((ColumnState) entry.getValue()).columnIndex != null)
            .collect(Collectors.toMap(
                    entry -> ((ExportOptionsPage) entry.getKey()).column.getName(null),
                    entry -> ((ColumnState) entry.getValue()).columnIndex,
                    (first, second) -> first
            ));
  }

  /**
   * Per-column settings. The constructor's argument becomes both the current width and the
   * transient default width that isDefault compares against.
   */
  static class ColumnState implements ManagedComponent {
      public int width;
      public final transient int defaultColumnWidth;
      public boolean isHidden;
      Integer columnIndex;
      final ConcurrentHashMap levelStates;

      public ColumnState(int i) {
          this.levelStates = new ConcurrentHashMap();
          this.width = i;
          this.defaultColumnWidth = i;
          this.columnIndex = null;
      }

      /**
       * Default means the width is unchanged from construction, the column is visible, it has no
       * index, and every level state is default.
       */
      public boolean isDefault() {
          if (this.width != this.defaultColumnWidth) {
              return false;
          }
          if (this.isHidden) {
              return false;
          }
          if (this.columnIndex != null) {
              return false;
          }
          return this.levelStates.values().stream().allMatch((levelState) -> {
              return ((LevelState) levelState).isDefault();
          });
      }

      public void setColumnIndex(int i) {
          this.columnIndex = Integer.valueOf(i);
      }
  }

  /**
   * A null flag means follow the application setting. getExpandEmbeddedFields reads AppSettings at
   * call time, so a settings change applies to every level that was never set explicitly.
   */
  static class LevelState implements ManagedComponent {
      public Boolean expandEmbeddedFields = null;

      public boolean getExpandEmbeddedFields() {
          return this.expandEmbeddedFields == null ? AppSettings.getInstance().isExpandEmbeddedFieldsByDefault() : this.expandEmbeddedFields.booleanValue();
      }

      public boolean isDefault() {
          return this.expandEmbeddedFields == null;
      }
  }
}
