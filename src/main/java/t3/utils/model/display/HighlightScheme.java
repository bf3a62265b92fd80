package t3.utils.model.display;

import t3.utils.datasets.TreeNode;

/**
 * Says which nodes of a dataset model are shown highlighted.
 */
public interface HighlightScheme {
  /**
   * Returns true when the node is drawn highlighted.
   */
  boolean isHighlighted(TreeNode node);
}
