/*
 * Reports the outcome of an import task to the ImportDialog's result view. Completion builds a
 * field definition from the selected documents and opens a data-masking tab when no tab is
 * current, then lists the documents' resolved names. Cancellation clears the view and failure
 * shows the error message. Each UI update runs through DisplayDpi.runInUi and stops if the result
 * view is disposed.
 */
package t3.utils.export.dialogs;

import java.util.List;
import java.util.stream.Collectors;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.support.DocumentPreparation;
import app.utils.DocumentSqlExport;
import app.utils.document.Document2;
import t3.utils.mongo.DocumentReader;
import t3.utils.importing.tasks.callbacks.ImportCallback;
import t3.utils.importing.tasks.callbacks.ImportTask;
import t3.utils.importing.tasks.selection.DocumentSelection;
import t3.utils.sqlexport.schema.FieldDefinition;
import t3.utils.widgets.DisplayDpi;

/**
 * Callback implementation that updates the GUI with import progress.
 */
class ImportProgressCallback implements ImportCallback
{
	final DocumentSelection selection;
	final ImportDialog dialog;

	ImportProgressCallback( final ImportDialog dialog, final DocumentSelection selection )
	{
		this.dialog = dialog;
		this.selection = selection;
	}

	@Override
	public void onCompleted( final ImportTask task )
	{
		final DocumentReader reader = new DocumentReader();
		final List<Document2> documents = this.selection.getDocuments();
		// Built on the callback's own thread, before any UI hand-off, from the dialog's database
		// name and the selected documents.
		final FieldDefinition fd = DocumentSqlExport.exportWithOptions( dialog.databaseName, documents, true, true, true );

		if ( dialog.tabs.getCurrentTab() == null )
		{
			dialog.tabs.addTab( new DataMaskingTab( fd ) );
		}
		DisplayDpi.runInUi( () -> {
			// Documents are prepared before the disposed check, so this runs even when the view is
			// gone.
			documents.forEach( DocumentPreparation::prepare );
			
			// Each name is the text the reader's session resolves for the prepared document, in
			// selection order.
			final List<String> names = documents.stream()
					.map( o -> reader.getSession().resolve( o ).text )
					.collect( Collectors.toList() );

			if ( DisplayDpi.isDisposed(dialog.resultView ) )
			{
				return;
			}

			dialog.resultView.setLoading( false );
			dialog.resultView.setItems( names );
		});
	}

	@Override
	public void onCancelled( final ImportTask task )
	{
		DisplayDpi.runInUi( () -> {
			if ( DisplayDpi.isDisposed(dialog.resultView)  )
			{
				return;
			}

			dialog.resultView.setLoading( false );
			dialog.resultView.clear();
		} );
	}

	@Override
	public void onFailed( final ImportTask task, final Throwable t )
	{
		DisplayDpi.runInUi( () -> {
			if ( DisplayDpi.isDisposed(dialog.resultView ) )
			{
				return;
			}

			dialog.resultView.setLoading( false );
			dialog.resultView.setErrorMessage( t.getMessage() );
		});
	}
}
