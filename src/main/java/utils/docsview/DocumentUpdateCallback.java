package utils.docsview;

import java.util.function.Consumer;

import app.utils.document.Document2;

/**
 * What a view does once a document edited as JSON is stored: it shows the stored document in place of the old one,
 * or reports why the update failed.
 */
public class DocumentUpdateCallback implements Consumer<Throwable> {

	private final ResultsView view;
	private final String json;
	private final Document2 document;
	private final Document2[] documents;

	public DocumentUpdateCallback(ResultsView view, String json, Document2 document, Document2[] documents) {
		this.view = view;
		this.json = json;
		this.document = document;
		this.documents = documents;
	}

	@Override
	public void accept(Throwable error) {
		// Busy ends on success and on failure alike.
		view.stopBusy();
		if (error != null) {
			// The JSON the user entered is shown as the error's detail.
			view.showErrorAsync("Failed to update document", json, error);
		} else if (documents[0] != null) {
			view.onDocumentReplaced(document, documents[0]);
		}
	}
}
