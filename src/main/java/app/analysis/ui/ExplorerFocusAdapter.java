package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus listener that activates the owning analysis editor whenever its widget gains focus.
 */
class ExplorerFocusAdapter extends FocusAdapter
{
    final AnalysisEditor owner;


    ExplorerFocusAdapter( AnalysisEditor analysisEditor )
    {
        owner = analysisEditor;
    }


    @Override
    public void focusGained( FocusEvent e )
    {
        owner.activate();
    }
}
