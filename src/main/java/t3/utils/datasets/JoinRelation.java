package t3.utils.datasets;

import java.util.List;

import t3.veltavio.schema.ForeignKey;

/**
 * A foreign key between two tables, with the column names of both tables, offered as a join.
 */
public class JoinRelation {
  private final ForeignKey foreignKey;
  private final List<String> sourceColumnNames;
  private final List<String> targetColumnNames;

  /**
   * The lists are kept as passed, not copied, so later changes by the caller show through the
   * getters.
   */
  public JoinRelation(ForeignKey foreignKey, List<String> sourceColumnNames, List<String> targetColumnNames) {
    this.foreignKey = foreignKey;
    this.sourceColumnNames = sourceColumnNames;
    this.targetColumnNames = targetColumnNames;
  }

  public ForeignKey getForeignKey() {
    return foreignKey;
  }

  public List<String> getSourceColumnNames() {
    return sourceColumnNames;
  }

  public List<String> getTargetColumnNames() {
    return targetColumnNames;
  }
}
