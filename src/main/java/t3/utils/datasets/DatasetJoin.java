/*
 * Describes one dataset joined into a context: the joined dataset, the name of the dataset it
 * attaches to, and the column conditions that link the two. toMap and fromMap convert it to and
 * from nested maps. The dataset goes through Dataset.toMap and Dataset.deserialize, and each
 * condition through JoinCondition. Equality covers all three fields.
 */
package t3.utils.datasets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DatasetJoin {
  Dataset dataset;
  private String parentDatasetName;
  private List<JoinCondition> joinConditions;

  public DatasetJoin(Dataset ds, String parentDatasetName, List<JoinCondition> joinConditions) {
    this.dataset = ds;
    this.parentDatasetName = parentDatasetName;
    this.joinConditions = joinConditions;
  }

  public Dataset getDataset() {
    return dataset;
  }

  public String getParentDatasetName() {
    return parentDatasetName;
  }

  public List<JoinCondition> getJoinConditions() {
    return joinConditions;
  }

  public void setDataset(Dataset ds) {
    this.dataset = ds;
  }

  public void setParentDatasetName(String parentDatasetName) {
    this.parentDatasetName = parentDatasetName;
  }

  public void setJoinConditions(List<JoinCondition> conditions) {
    // The setter copies the list, but the constructor keeps the caller's list, so later edits to a
    // list passed to the constructor show through getJoinConditions.
    this.joinConditions = new ArrayList<>(conditions);
  }

  final Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    // A null dataset or a null condition list throws NullPointerException here, while a null
    // parent name is stored as is.
    map.put("dataset", dataset.toMap());
    map.put("parentDatasetName", parentDatasetName);
    map.put("joinConditions", joinConditions.stream().map(JoinCondition::toMap).collect(Collectors.toList()));
    return map;
  }

  static DatasetJoin fromMap(Map<String, Object> map) {
    // Expects the shapes toMap writes: a map under "dataset" and a list of string maps under
    // "joinConditions". A missing condition list throws NullPointerException.
    Dataset ds = Dataset.deserialize((Map<String, Object>)map.get("dataset"));
    String parentDatasetName = (String)map.get("parentDatasetName");
    List<JoinCondition> joinConditions =
        ((List<Map<String, String>>)map.get("joinConditions")).stream().map(JoinCondition::fromMap).collect(Collectors.toList());
    return new DatasetJoin(ds, parentDatasetName, joinConditions);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    DatasetJoin that = (DatasetJoin)other;
    // The conditions are compared as lists, so the same conditions in a different order make two
    // joins unequal.
    return new EqualsBuilder()
        .append(dataset, that.dataset)
        .append(parentDatasetName, that.parentDatasetName)
        .append(joinConditions, that.joinConditions)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(dataset)
        .append(parentDatasetName)
        .append(joinConditions)
        .toHashCode();
  }
}
