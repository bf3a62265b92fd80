package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.analysis.model.AnalysisNode;

/**
 * Selection listener for the result tree that passes the first selected item's node to the detail
 * pane, so the pane follows the tree selection.
 */
class TreeSelectionAdapter extends SelectionAdapter
{
    final ResultPage resultPage;


    TreeSelectionAdapter(ResultPage resultPage)
    {
        this.resultPage = resultPage;
    }


    @Override
    public void widgetSelected(SelectionEvent e)
    {
        final TreeItem[] selectedItems = resultPage.tree.getSelection();
        if ( selectedItems != null && selectedItems.length > 0 )
        {
            // The cast expects every tree item's data to be an AnalysisNode; with several items
            // selected, only the first counts.
            AnalysisNode node = (AnalysisNode) selectedItems[0].getData();
            resultPage.detailPane.setNode( node );
        }
    }
}
