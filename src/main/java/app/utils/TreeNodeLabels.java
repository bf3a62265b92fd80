/*
 * Supplies the text for the tree's item and group rows, based on the owning model. An expanded
 * item gets null text, so its label shows only while it is collapsed. The expanded state is read
 * from the owner's viewer on each request. Groups always show their label field.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.results.DataGroupNode;
import t3.eldanex.gui.results.DataItemNode;

/**
 * Gets the name of the node as shown to the user.
 */
class TreeNodeLabels extends TreeLabelProvider {
  final NodeTreeModel owner;
  final Composite parentComposite;

  TreeNodeLabels(NodeTreeModel owner, Composite parentComposite) {
    super(owner, parentComposite);
    this.owner = owner;
    this.parentComposite = parentComposite;
  }

  @Override
  public String getItemText(DataItemNode dataItemNode) {
    if (owner.treeViewer.getExpandedState(dataItemNode)) {
      return null;
    }

    return dataItemNode.getLabel();
  }


  @Override
  public String getGroupText(DataGroupNode dataGroupNode) {
    return dataGroupNode.label;
  }
}
