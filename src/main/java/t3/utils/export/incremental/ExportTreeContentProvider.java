/*
 * Feeds the export unit tree viewer. The input is a List of top-level nodes, and children come
 * from each ExportTreeNode. A null child list becomes an empty array, so single-line units simply
 * show no children.
 */
package t3.utils.export.incremental;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class ExportTreeContentProvider implements ITreeContentProvider {

  public Object[] getElements(Object inputElement) {
    return ((List) inputElement).toArray();
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    List children = ((ExportTreeNode) parentElement).getChildren();
    return children == null ? new Object[0] : children.toArray();
  }

  public Object getParent(Object element) {
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    ExportTreeNode node = (ExportTreeNode) element;
    return node.hasChildren();
  }
}
