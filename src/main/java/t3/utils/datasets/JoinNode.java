package t3.utils.datasets;

import java.util.Map;

/**
 * A one-to-many join: each parent row gets an array of the child dataset's matching rows.
 */
public final class JoinNode extends DatasetNode {

  public JoinNode(DatasetContext context) {
    super(context);
  }

  @Override
  protected void toMap(Map<String, Object> map) {
    map.put("context", getContext().toMap());
    // A missing child is written as null, and TreeNode.fromMap reads null back as null.
    map.put("child", getChild() == null ? null : getChild().toMap());
  }

  static JoinNode fromMap(Map<String, Object> map) {
    JoinNode node = new JoinNode(DatasetContext.fromMap((Map<String, Object>)map.get("context")));
    node.setChild(TreeNode.fromMap((Map<String, Object>)map.get("child")));
    return node;
  }
}
