/*
 * Starts an analysis when the run button is selected: checks that the schema explorer feature is
 * available, activates the page, validates options, logs telemetry, clears previous results and
 * hands all settings to the run controller. Any failed check returns before results are reset.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.NumberFormatter;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.gui.dialogs.MessageDialogs;

class RunAnalysisListener extends SelectionAdapter {
   final AnalysisPage page;

   private boolean rerunRequested = false;

   RunAnalysisListener(AnalysisPage o) {
      page = o;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (!AppEnvironment.isAvailable(page.getShell(), AppFeature.SCHEMA_EXPLORER)) {
         return;
      }
      page.activate();

      // After the first run, each further run needs the user's confirmation.
      if (rerunRequested) {
         if (!MessageDialogs.confirm(page.getShell(), "Are you sure?", "Do you really want to re-run the analysis?")) {
            return;
         }
      }

      if (!page.analysisOptions.validateInputs()) {
         return;
      }

      // On re-runs, query and sort come from the result page's fields instead of the values
      // captured by validateInputs.
      String query = rerunRequested ? page.resultPage.getQueryText()
                                                     .getText() : page.analysisOptions.getQuery();
      String sortOrder = rerunRequested ? page.resultPage.getSortText()
                                                         .getText() : page.analysisOptions.getSortOrder();

      // Telemetry receives only whether query and sort are non-blank, not their contents.
      TelemetryLogger.INSTANCE.logRanAnalysisInSchemaExplorer(page.analysisOptions.getLimitMode()
                                                                                   .toString(),
            page.analysisOptions.getDocumentLimit(),
            page.analysisOptions.isOmitElements(),
            !NumberFormatter.isBlank(query),
            !NumberFormatter.isBlank(sortOrder));

      page.resetResults();

      page.runController.startAnalysis(page,
            page.getShell(),
            page.getSource()
                .orElse(null),
            query,
            sortOrder,
            page.analysisOptions.getLimitMode(),
            page.analysisOptions.getDocumentLimit(),
            page.analysisOptions.isOmitElements());

      // Set only once a run has been started, so an earlier return leaves it unchanged; once true
      // it stays true.
      rerunRequested = true;
   }
}
