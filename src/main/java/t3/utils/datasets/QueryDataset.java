/*
 * Keeps a dataset name with the text of an SQL query, writing both to a map tagged QUERY under
 * DATASET_TYPE so that Dataset.deserialize dispatches back to fromMap here.
 */
package t3.utils.datasets;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The rows of an SQL query the user wrote; the query text is run as given.
 */
public class QueryDataset extends Dataset {
  private final String query;

  public QueryDataset(String name, String query) {
    super(name);
    this.query = query;
  }

  public String getQuery() {
    return query;
  }

  @Override
  Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    // The tag must match the string Dataset.deserialize compares against, or the dataset reads
    // back as an UnknownDataset.
    map.put("DATASET_TYPE", "QUERY");
    map.put("name", getName());
    map.put("query", query);
    return map;
  }

  static QueryDataset fromMap(Map<String, Object> map) {
    return new QueryDataset((String)map.get("name"), (String)map.get("query"));
  }

  @Override
  public String toString() {
    // Only the name is shown, not the query.
    return getName();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    QueryDataset that = (QueryDataset)other;
    // Equality and the hash use the name, which setName can change, so rename a dataset only while
    // it is not a key in a hash set or map.
    return Objects.equals(getName(), that.getName()) && Objects.equals(query, that.query);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getName(), query);
  }
}
