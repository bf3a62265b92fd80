/*
 * Represents a dataset whose DATASET_TYPE Dataset.deserialize did not match, keeping only its
 * name.
 */
package t3.utils.datasets;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A dataset of a kind this version cannot read; it has no columns.
 */
public class UnknownDataset extends Dataset {

  public UnknownDataset(String name) {
    super(name);
  }

  @Override
  Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    // UNKNOWN is not matched by Dataset.deserialize either, so a written unknown dataset reads
    // back as an UnknownDataset with the same name.
    map.put("DATASET_TYPE", "UNKNOWN");
    map.put("name", getName());
    return map;
  }

  @Override
  public boolean equals(Object other) {
    // Two unknown datasets are equal when their names are.
    return other != null && getClass() == other.getClass() && Objects.equals(getName(), ((UnknownDataset)other).getName());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getName());
  }
}
