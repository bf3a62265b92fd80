/*
 * Handles a request for schema documentation. It checks that the schema explorer feature is
 * confirmed and activates the owning editor. It then opens the documentation dialog only when the
 * current result processed at least one document, and shows an error otherwise.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.AnalysisResult;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.gui.dialogs.MessageDialogs;

class DocumentationSelectionAdapter extends SelectionAdapter
{
    final AnalysisEditor owner;


    DocumentationSelectionAdapter( AnalysisEditor analysisEditor )
    {
        owner = analysisEditor;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // A failed feature check stops the handler before the editor is activated or the result is
        // read.
        if ( !AppEnvironment.confirmFeature( owner.getShell(), AppFeature.SCHEMA_EXPLORER ) ) return;

        owner.activate();
        // The result page's result is read directly, so a result must already be shown when this
        // runs.
        final AnalysisResult result = owner.resultPage.result;
        if ( result.getProcessedCount() == 0 )
        {
            MessageDialogs.showError( owner.getShell(), "Cannot Generate Documentation", "0 documents processed by schema analyzer. Cannot generate documentation." );
        }
        else
        {
            owner.resultPage.openDocumentationDialog();
        }
    }
}
