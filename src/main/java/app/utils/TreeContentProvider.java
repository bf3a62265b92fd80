/*
 * Gives a JFace tree its structure: a Collection input becomes the top-level rows, and each
 * TreeRow lists its children under it; any other input or element yields no rows.
 */
package app.utils;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The rows of a TreeViewPanel: its input is the collection of top-level rows.
 */
class TreeContentProvider implements ITreeContentProvider {

  final TreeViewPanel panel;

  TreeContentProvider(TreeViewPanel panel) {
    this.panel = panel;
  }

  @Override
  public Object[] getElements(Object input) {
    return input instanceof Collection ? ((Collection<?>) input).toArray() : new Object[0];
  }

  @Override
  public Object[] getChildren(Object parent) {
    return parent instanceof TreeRow ? ((TreeRow) parent).getChildren().toArray() : new Object[0];
  }

  /**
   * Rows keep no link to their parent, so null is returned for every element.
   */
  @Override
  public Object getParent(Object element) {
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    return element instanceof TreeRow && !((TreeRow) element).getChildren().isEmpty();
  }
}
