/*
 * Shows the documents an import would write as read-only JSON text, under a header row whose state
 * label reports loading, the document count or a failure. The owner calls setBusy while a preview
 * is being built, then either setDocuments or showError, and clear to empty both the label and the
 * text.
 */
package t3.utils.export.preview;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.BsonJsonConverter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shows the documents an import would write, as JSON. A header line holds the title (when asked
 * for), the state of the preview and the controls the owner adds.
 */
public class ResultPreview extends Composite {
	private final Label stateLabel;
	private final Text documentsText;

	public ResultPreview(Composite parent, int style, boolean titled, Consumer<Composite> headerControls) {
		super(parent, style);
		setLayout(GridLayoutBuilder.compact().build());
		Composite header = new Composite(this, SWT.NONE);
		header.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		header.setLayout(GridLayoutBuilder.compact().columns(3).build());
		Label title = new Label(header, SWT.NONE);
		// An untitled preview still creates an empty label, so the state label stays in the
		// header's second column.
		title.setText(titled ? "Preview" : "");
		stateLabel = new Label(header, SWT.NONE);
		stateLabel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		// The owner's controls are created after the two labels, so they follow them in the header
		// row.
		headerControls.accept(header);
		documentsText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		documentsText.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
	}

	public void setBusy(boolean busy) {
		stateLabel.setText(busy ? "Loading..." : "");
	}

	public void setDocuments(List<Document> documents) {
		// The noun agrees with the count: 1 gives "1 document", while 0 or 3 give "0 documents"
		// and "3 documents".
		stateLabel.setText(documents.size() + " document" + (documents.size() == 1 ? "" : "s"));
		// Each document becomes one JSON line, joined by newlines; an empty list leaves the text
		// empty.
		documentsText.setText(documents.stream().map(BsonJsonConverter::toJson).collect(Collectors.joining("\n")));
	}

	public void showError(String message) {
		stateLabel.setText("The preview failed");
		// The error message replaces any documents shown earlier.
		documentsText.setText(message);
	}

	public void clear() {
		stateLabel.setText("");
		documentsText.setText("");
	}
}
