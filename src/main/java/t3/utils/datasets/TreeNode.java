package t3.utils.datasets;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a migration model tree: a dataset node (the root or a join), a content node (a
 * document) or a column node (a field).
 */
public abstract class TreeNode {

  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    // The simple class name is the type tag; renaming ContentNode, ColumnNode or JoinNode stops
    // saved models from reading. It is written before the subclass keys, so a subclass key
    // "nodeType" would replace it.
    map.put("nodeType", getClass().getSimpleName());
    toMap(map);
    return map;
  }

  protected abstract void toMap(Map<String, Object> map);

  /**
   * Reads a child node written by toMap.
   */
  static TreeNode fromMap(Map<String, Object> map) {
    // A null map is an absent child, as JoinNode writes it.
    if (map == null) {
      return null;
    }
    String type = (String)map.get("nodeType");
    if ("ContentNode".equals(type)) {
      return ContentNode.fromMap(map);
    } else if ("ColumnNode".equals(type)) {
      return ColumnNode.fromMap(map);
    } else if ("JoinNode".equals(type)) {
      return JoinNode.fromMap(map);
    }
    // Only the three node types above are read; any other DatasetNode lands here.
    throw new IllegalArgumentException("Unknown node type: " + type);
  }
}
