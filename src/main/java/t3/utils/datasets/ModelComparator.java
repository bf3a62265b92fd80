/*
 * Decides structural equality of two dataset models by walking both trees in step from their
 * roots. Paired nodes must have exactly the same class. Dataset nodes compare their child and then
 * their context. Content nodes compare their field-name lists and then each field's node. Column
 * nodes compare ref and alias.
 */
package t3.utils.datasets;

class ModelComparator {
  private ModelComparator() {
  }

  static boolean areModelsEqual(DatasetModel model1, DatasetModel model2) {
    TreeNode t1 = model1.root;
    TreeNode t2 = model2.root;
    return areNodesEqual(t1, t2);
  }

  private static boolean areNodesEqual(TreeNode node1, TreeNode node2) {
    if (node1 == node2) {
      return true; // Same reference
    }

    // An exact class match is required, so a RootNode never equals a plain DatasetNode.
    if (node1 == null || node2 == null || node1.getClass() != node2.getClass()) {
      return false; // Different classes
    }

    if (node1 instanceof DatasetNode) {
      return areDatasetNodesEqual((DatasetNode)node1, (DatasetNode)node2);
    } else if (node1 instanceof ContentNode) {
      return areContentNodesEqual((ContentNode)node1, (ContentNode)node2);
    } else if (node1 instanceof ColumnNode) {
      return areColumnNodesEqual((ColumnNode)node1, (ColumnNode)node2);
    }

    // Any other node class compares unequal unless both sides are the same object.
    return false;
  }

  private static boolean areDatasetNodesEqual(DatasetNode node1, DatasetNode node2) {
    return areNodesEqual(node1.child, node2.child) &&
        areContextsEqual(node1.context, node2.context);
  }

  private static boolean areContentNodesEqual(ContentNode node1, ContentNode node2) {
    // The field names are compared as lists, so the same fields in a different order make the
    // nodes unequal.
    if (!node1.getFieldNames().equals(node2.getFieldNames())) {
      return false;
    }
    for (String field : node1.getFieldNames()) {
      if (!areNodesEqual(node1.getNode(field), node2.getNode(field))) {
        return false;
      }
    }
    return true;
  }

  private static boolean areColumnNodesEqual(ColumnNode node1, ColumnNode node2) {
    return node1.getColumnRef().equals(node2.getColumnRef()) &&
        node1.getAlias().equals(node2.getAlias());
  }

  private static boolean areContextsEqual(DatasetContext context1, DatasetContext context2) {
    // Each field uses its own equals, so for a TableDataset the dataset name takes part as well as
    // the table coordinates.
    if (!context1.dataset.equals(context2.dataset)) {
      return false;
    }

    // Compare joinConditions (null-safe)
    if ((context1.joinConditions == null) ^ (context2.joinConditions == null) ||
        context1.joinConditions != null && !context1.joinConditions.equals(context2.joinConditions)) {
      return false;
    }

    // Compare ambiguousFieldMap for equality
    if ((context1.ambiguousFieldMap == null) ^ (context2.ambiguousFieldMap == null) ||
        context1.ambiguousFieldMap != null && !context1.ambiguousFieldMap.equals(context2.ambiguousFieldMap)) {
      return false;
    }

    // Compare childJoins list for equality
    if (!context1.childJoins.equals(context2.childJoins)) {
      return false;
    }

    return true;
  }
}
