package t3.utils.datasets;

import java.util.Map;

import t3.utils.model.NamedDataset;

/**
 * A named source of rows in a migration model: a table, an SQL query, or a dataset of a kind this
 * version does not know.
 */
public abstract class Dataset implements NamedDataset {
  private String name;

  protected Dataset(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  abstract Map<String, Object> toMap();

  /**
   * Reads a dataset written by toMap; the "DATASET_TYPE" key picks the kind.
   */
  static Dataset deserialize(Map<String, Object> map) {
    // Any other value, including "UNKNOWN" or a missing key, gives an UnknownDataset that keeps
    // only the name. These strings must match what each toMap writes.
    String type = (String)map.get("DATASET_TYPE");
    if ("FULL_TABLE".equals(type)) {
      return TableDataset.fromMap(map);
    } else if ("QUERY".equals(type)) {
      return QueryDataset.fromMap(map);
    }
    return new UnknownDataset((String)map.get("name"));
  }
}
