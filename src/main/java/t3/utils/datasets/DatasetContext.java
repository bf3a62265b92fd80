/*
 * Holds one dataset, the name of the dataset it hangs under, the column pairs that link it there,
 * a map of ambiguous field names and the list of datasets joined to it, and turns all of these
 * into plain maps and back. toMap writes nested maps and lists that fromMap reads again,
 * rebuilding the dataset through Dataset.deserialize, the conditions through JoinCondition.fromMap
 * and each joined dataset through DatasetJoin.fromMap. A null condition list survives the round
 * trip, so a root context read back still has none.
 */
package t3.utils.datasets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The dataset of a dataset node with its one-to-one joins. A context under a join node also names
 * its parent dataset and the join conditions to it; the root context has neither.
 */
public class DatasetContext {
  /**
   * Not final: setDataset can swap the dataset while the parent name, conditions and joins stay as
   * they are.
   */
  Dataset dataset;
  private String parentName;
  /**
   * Null for the root context; SchemaValidator checks it for null before checking a join to a
   * parent.
   */
  final List<JoinCondition> joinConditions;
  final Map<String, String> ambiguousFieldMap;
  final List<DatasetJoin> childJoins;

  public DatasetContext(Dataset dataset) {
    this(dataset, null, null);
  }

  public DatasetContext(Dataset dataset, String parentName, List<JoinCondition> joinConditions) {
    // Each context built here gets its own empty map and list, so adding a join to one context
    // never touches another.
    this(dataset, parentName, joinConditions, new HashMap<>(), new ArrayList<>());
  }

  private DatasetContext(Dataset dataset, String parentName, List<JoinCondition> joinConditions,
      Map<String, String> ambiguousFieldMap, List<DatasetJoin> childJoins) {
    this.dataset = dataset;
    this.parentName = parentName;
    this.joinConditions = joinConditions;
    this.ambiguousFieldMap = ambiguousFieldMap;
    this.childJoins = childJoins;
  }

  public Dataset getDataset() {
    return dataset;
  }

  public void setDataset(Dataset dataset) {
    this.dataset = dataset;
  }

  /**
   * Returns the same object as getDataset.
   */
  public Dataset getSource() {
    return dataset;
  }

  public String getParentName() {
    return parentName;
  }

  public void setParentName(String parentName) {
    this.parentName = parentName;
  }

  public List<JoinCondition> getJoinConditions() {
    return joinConditions;
  }

  public List<DatasetJoin> getJoins() {
    return childJoins;
  }

  public void addJoin(DatasetJoin join) {
    childJoins.add(join);
  }

  public void removeJoinedDataset(Dataset joined) {
    // Goes by equals, so every join whose dataset equals the given one is removed, not just the
    // first; for query datasets that means the same name and query text.
    childJoins.removeIf(join -> join.getDataset().equals(joined));
  }

  Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("dataset", dataset.toMap());
    map.put("parentName", parentName);
    map.put("joinConditions", joinConditions == null ? null : joinConditions.stream().map(JoinCondition::toMap).collect(Collectors.toList()));
    // The map is copied, so later changes to this context do not alter a map that was already
    // written.
    map.put("ambiguousFieldMap", new HashMap<>(ambiguousFieldMap));
    map.put("childJoins", childJoins.stream().map(DatasetJoin::toMap).collect(Collectors.toList()));
    return map;
  }

  static DatasetContext fromMap(Map<String, Object> map) {
    List<Map<String, String>> conditions = (List<Map<String, String>>)map.get("joinConditions");
    Map<String, String> ambiguous = (Map<String, String>)map.get("ambiguousFieldMap");
    List<Map<String, Object>> joins = (List<Map<String, Object>>)map.get("childJoins");
    // A missing ambiguousFieldMap or childJoins key gives an empty map or list, while a missing
    // joinConditions stays null and marks a root context; the joins are collected into an
    // ArrayList because addJoin adds to this list later.
    return new DatasetContext(
        Dataset.deserialize((Map<String, Object>)map.get("dataset")),
        (String)map.get("parentName"),
        conditions == null ? null : conditions.stream().map(JoinCondition::fromMap).collect(Collectors.toList()),
        ambiguous == null ? new HashMap<>() : new HashMap<>(ambiguous),
        joins == null ? new ArrayList<>() : joins.stream().map(DatasetJoin::fromMap).collect(Collectors.toCollection(ArrayList::new)));
  }
}
