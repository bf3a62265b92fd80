/*
 * Restricts the top dataset node of a model to a single content child, which is either a
 * ContentNode or null, and serializes its context together with that content.
 */
package t3.utils.datasets;

import java.util.Map;

public final class RootNode extends DatasetNode {
  RootNode(DatasetContext context) {
    super(context);
  }

  public ContentNode getContent() {
    // The cast holds because setChild accepts only a ContentNode or null.
    return (ContentNode)super.getChild();
  }

  @Override
  public void setChild(TreeNode child) {
    // Null clears the content; any other child must be a ContentNode.
    if (child != null && !(child instanceof ContentNode)) {
      throw new IllegalArgumentException("The root node can only receive an object as content");
    }
    super.setChild(child);
  }

  @Override
  protected void toMap(Map<String, Object> map) {
    map.put("context", getContext().toMap());
    map.put("content", getContent() == null ? null : getContent().toMap());
  }

  static RootNode fromMap(Map<String, Object> map) {
    RootNode rootNode = new RootNode(DatasetContext.fromMap((Map<String, Object>)map.get("context")));
    // Null content is restored as null rather than as an empty ContentNode.
    if (map.get("content") == null) {
      rootNode.setChild(null);
    } else {
      rootNode.setChild(ContentNode.fromMap((Map<String, Object>)map.get("content")));
    }
    return rootNode;
  }

  @Override
  public TreeNode getChild() {
    // Routing through getContent keeps tree walks on the same ContentNode view.
    return getContent();
  }
}
