package t3.utils.datasets;

/**
 * A node that brings a dataset into the tree; its single child says what each of the dataset's
 * rows becomes.
 */
public abstract class DatasetNode extends TreeNode {
  DatasetContext context;
  /**
   * Null when no child is set or after removeChild; JoinNode saves and reads that null as is.
   */
  TreeNode child;

  protected DatasetNode(DatasetContext context) {
    this.context = context;
  }

  public DatasetContext getContext() {
    return context;
  }

  public void setContext(DatasetContext context) {
    this.context = context;
  }

  public TreeNode getChild() {
    return child;
  }

  public void setChild(TreeNode child) {
    this.child = child;
  }

  public void removeChild() {
    this.child = null;
  }
}
