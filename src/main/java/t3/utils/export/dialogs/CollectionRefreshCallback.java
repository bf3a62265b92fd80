/*
 * Receives the outcome of a background load for one collection and updates the wizard page's
 * preview through the UI runner. On completion it builds a field schema from the loaded documents,
 * attaches a mask built from that schema if the item has none, formats every document as text and
 * shows the list. Cancellation clears the preview, and failure shows the exception's message. Each
 * handler first checks whether the preview widget is disposed, since the page can close while the
 * load runs.
 */
package t3.utils.export.dialogs;

import java.util.List;
import java.util.stream.Collectors;

import t3.core.DocumentUtils;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMask;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedItem;
import app.utils.DocumentSqlExport;
import app.utils.document.Document2;
import t3.utils.mongo.DocumentReader;
import t3.utils.loading.tasks.execution.ImportCallback;
import t3.utils.loading.tasks.execution.ImportTask;
import t3.utils.loading.tasks.selection.DocumentSelection;
import t3.utils.sqlexport.schema.FieldDefinition;
import t3.utils.widgets.DisplayDpi;

class CollectionRefreshCallback implements ImportCallback
{
    final DocumentSelection sourceTask;
    final CollectionItem collectionItem;
    /**
     * Selection entry that started this load; results are shown only if it is still the first
     * selected entry when the load finishes.
     */
    final Integer expectedItem;
    final ImportWizardPage wizardPage;

    CollectionRefreshCallback(ImportWizardPage wizardPage, DocumentSelection sourceTask, CollectionItem collectionItem, Integer expectedItem)
    {
        this.wizardPage = wizardPage;
        this.sourceTask = sourceTask;
        this.collectionItem = collectionItem;
        this.expectedItem = expectedItem;
    }

    @Override
    public void onCompleted(ImportTask task)
    {
        DocumentSelection importTask = sourceTask;
        CollectionItem item = collectionItem;
        Integer queueItem = expectedItem;

        DisplayDpi.runInUi(() ->
        {
            DocumentReader reader = new DocumentReader();
            List<Document2> documents = importTask.getDocuments();
            FieldDefinition schema = DocumentSqlExport.exportWithOptions(
                    wizardPage.targetCollection, documents, true, true, true);

            MaskedItem maskedItem = item.getMaskedItem();
            // Only a missing mask is created, so a mask already set on the item is kept across
            // refreshes.
            if (maskedItem.getMask() == null)
            {
                maskedItem.setMask(new FieldMask(schema));
            }

            documents.forEach(DocumentUtils::prepare);

            List<String> documentText = documents.stream()
                    .map(document -> reader.getFormatter().formatValue(document).text)
                    .collect(Collectors.toList());

            if (DisplayDpi.isDisposed(wizardPage.resultView)) return;

            // Compares by reference against the first selected entry. If another entry was picked
            // meanwhile, these results are dropped and the loading state is left for the newer
            // load.
            if (!wizardPage.selection.getSelectedItems().isEmpty()
                    && wizardPage.selection.getSelectedItems().get(0) == queueItem)
            {
                wizardPage.resultView.setLoading(false);
                wizardPage.resultView.setItems(documentText);
            }
        });
    }

    @Override
    public void onCancelled(ImportTask task)
    {
        DisplayDpi.runInUi(() ->
        {
            if (DisplayDpi.isDisposed(wizardPage.resultView)) return;

            wizardPage.resultView.setLoading(false);
            wizardPage.resultView.clear();
        });
    }

    @Override
    public void onFailed(ImportTask task, Throwable exc)
    {
        DisplayDpi.runInUi(() ->
        {
            if (DisplayDpi.isDisposed(wizardPage.resultView)) return;

            wizardPage.resultView.setLoading(false);
            wizardPage.resultView.setErrorMessage(exc.getMessage());
        });
    }
}
