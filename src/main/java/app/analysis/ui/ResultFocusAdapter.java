package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus listener that activates the editor owning the given options page, reached through the
 * page's owner field, when its widget gains focus.
 */
class ResultFocusAdapter extends FocusAdapter
{
    final AnalysisOptionsPage parentPane;


    ResultFocusAdapter(AnalysisOptionsPage parentPane)
    {
        this.parentPane = parentPane;
    }


    @Override
    public void focusGained( FocusEvent e )
    {
        parentPane.owner.activate();
    }
}
