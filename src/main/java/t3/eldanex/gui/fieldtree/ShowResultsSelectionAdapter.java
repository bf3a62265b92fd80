package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stops the running jobs and brings the results pane to the top.
 */
class ShowResultsSelectionAdapter extends SelectionAdapter {

    ShowResultsSelectionAdapter(ExtractorView extractorView) {
        owner = extractorView;
    }
    final ExtractorView owner;
    @Override
    public void widgetSelected(SelectionEvent e) {

        // Both jobs are stopped before switching panes so they do not keep updating a hidden view.
        owner.fieldTreeJob.stop();
        owner.previewJob.stop();

        //Show the results pane
        owner.stackLayout.topControl = owner.resultsPane;
        owner.resultsViewer.reload();
        // layout() is needed for the StackLayout to show the new top control.
        owner.stackComposite.layout();
    }
}
