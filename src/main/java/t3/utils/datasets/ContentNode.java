package t3.utils.datasets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

/**
 * A document built from the current rows: its fields, in order, each mapped to a node.
 */
public final class ContentNode extends TreeNode {
  /**
   * Insertion order is the order of the fields in the document.
   */
  private final LinkedHashMap<String, TreeNode> fields = new LinkedHashMap<>();
  private String name;
  private String alias;

  public ContentNode() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  /**
   * Adds the field at the end, or replaces the node of an existing field in its place.
   */
  public void putField(String field, TreeNode node) {
    fields.put(field, node);
  }

  public void removeField(String field) {
    fields.remove(field);
  }

  public TreeNode getNode(String field) {
    return fields.get(field);
  }

  public boolean hasField(String field) {
    return fields.containsKey(field);
  }

  /**
   * Gives the field a new name and node in its place, keeping the order of the fields.
   */
  public void renameField(String oldName, String newName, TreeNode node) {
    // A LinkedHashMap cannot rename a key in place, so the map is rebuilt; when oldName is absent
    // the order stays and node is not added.
    LinkedHashMap<String, TreeNode> renamed = new LinkedHashMap<>();
    fields.forEach((k, v) -> {
      if (k.equals(oldName)) {
        renamed.put(newName, node);
      } else {
        renamed.put(k, v);
      }
    });
    fields.clear();
    fields.putAll(renamed);
  }

  /**
   * Swaps the field with its neighbour above (-1) or below (+1); nothing happens at either end.
   */
  public void moveField(String field, int offset) {
    // An unknown field gives from = -1 and nothing moves. The offset is a distance: on [a, b, c],
    // moveField("a", 2) swaps to [c, b, a].
    List<String> names = getFieldNames();
    int from = names.indexOf(field);
    int to = from + offset;
    if (from < 0 || to < 0 || to >= names.size()) {
      return;
    }
    names.set(from, names.get(to));
    names.set(to, field);
    LinkedHashMap<String, TreeNode> moved = new LinkedHashMap<>();
    for (String name : names) {
      moved.put(name, fields.get(name));
    }
    fields.clear();
    fields.putAll(moved);
  }

  public List<String> getFieldNames() {
    // A copy; changing it leaves the fields as they are.
    return new ArrayList<>(fields.keySet());
  }

  /**
   * The fields and their nodes, in order; a copy.
   */
  public List<Pair<String, TreeNode>> getEntries() {
    List<Pair<String, TreeNode>> entries = new ArrayList<>();
    fields.forEach((k, v) -> entries.add(new Pair<>(k, v)));
    return entries;
  }

  public List<Pair<String, TreeNode>> getChildren() {
    return getEntries();
  }

  @Override
  protected void toMap(Map<String, Object> map) {
    map.put("name", name);
    map.put("alias", alias);
    // Fields are written as a list because the map holding them is a HashMap, which would lose
    // their order.
    List<Map<String, Object>> entries = new ArrayList<>();
    fields.forEach((k, v) -> {
      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put("field", k);
      entry.put("node", v.toMap());
      entries.add(entry);
    });
    map.put("fields", entries);
  }

  static ContentNode fromMap(Map<String, Object> map) {
    ContentNode node = new ContentNode();
    node.name = (String)map.get("name");
    node.alias = (String)map.get("alias");
    // A map without "fields" throws NullPointerException here.
    for (Map<String, Object> entry : (List<Map<String, Object>>)map.get("fields")) {
      node.fields.put((String)entry.get("field"), TreeNode.fromMap((Map<String, Object>)entry.get("node")));
    }
    return node;
  }
}
