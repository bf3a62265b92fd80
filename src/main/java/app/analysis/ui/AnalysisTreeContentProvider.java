/*
 * Feeds a JFace tree viewer from the analysis model: an AnalysisResult input yields a single root
 * node, and each node type supplies children from its own collection. Parent and child-existence
 * questions are delegated to PathNode, while any other element is treated as a leaf without a
 * parent.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.analysis.model.AnalysisResult;
import t3.analysis.model.ArrayNode;
import t3.analysis.model.CollectionNode;
import t3.analysis.model.EntryNode;
import t3.analysis.model.FieldNode;
import t3.analysis.model.PathNode;

public class AnalysisTreeContentProvider implements ITreeContentProvider {
   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
   }

   @Override
   public void dispose() {
   }

   @Override
   public Object[] getElements(Object input) {
      if (input instanceof AnalysisResult) {
         AnalysisResult data = (AnalysisResult) input;
         return new Object[]{data.rootNode};
      } else {
         return new Object[0];
      }
   }

   /**
    * A filtered collection shows only the children of its filter node, or nothing when no filter
    * node is set; an unfiltered one shows its full child list. Array nodes hand back their items
    * array directly.
    */
   @Override
   public Object[] getChildren(Object node) {
      if (node instanceof CollectionNode) {
         CollectionNode cNode = (CollectionNode) node;
         if (cNode.isFiltered()) {
            FieldNode filterNode = cNode.getFilterNode();
            return filterNode == null ? new Object[0] : filterNode.getChildren()
                                                                  .toArray();
         } else {
            return cNode.getChildList()
                        .toArray();
         }
      } else if (node instanceof FieldNode) {
         return ((FieldNode) node).getChildren()
                                  .toArray();
      } else if (node instanceof EntryNode) {
         return ((EntryNode) node).getEntries()
                                  .toArray();
      } else if (node instanceof ArrayNode) {
         return ((ArrayNode) node).getItems();
      }
      return new Object[0];
   }

   @Override
   public Object getParent(Object element) {
      if (element instanceof PathNode) {
         return ((PathNode) element).getParentNode();
      } else {
         return null;
      }
   }

   /**
    * Answers from PathNode.hasChildNodes rather than from getChildren, so expand arrows are right
    * only while the two agree.
    */
   @Override
   public boolean hasChildren(Object element) {
      if (element instanceof PathNode) {
         return ((PathNode) element).hasChildNodes();
      } else {
         return false;
      }
   }
}
