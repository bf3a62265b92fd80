package app.utils;

import java.util.List;

/**
 * A row of a TreeViewPanel; its children are the rows shown under it.
 */
public interface TreeRow {

  /**
   * An empty list makes a leaf row.
   */
  List<? extends TreeRow> getChildren();
}
