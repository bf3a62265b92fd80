package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for an options page. On each selection it first activates the owning editor,
 * then asks the page to update its control states.
 */
class ResultSelectionAdapter extends SelectionAdapter
{
    final AnalysisOptionsPage parentPane;


    ResultSelectionAdapter(AnalysisOptionsPage parentPane)
    {
        this.parentPane = parentPane;
    }


    @Override
    public void widgetSelected(SelectionEvent e)
    {
        parentPane.owner.activate();
        parentPane.updateControlStates();
    }
}
