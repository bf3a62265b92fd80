/*
 * Renders a page of documents as indented shell-mode JSON in a read-only styled text that fills
 * the panel. setDocuments replaces the whole text on each call. The context menu belongs to the
 * text, and callers fill it through the add methods: the copy item is enabled from the selection
 * present when it is built, and the bottom items add a separator and Select All.
 */
package utils.docsview;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.ClipboardUtils;
import app.utils.Formatter;
import app.utils.document.Document2;
import app.utils.document.DocumentList;
import t3.utils.mongo.DocumentConverter;

/**
 * The JSON view of a result page: the documents as shell JSON in a read-only text, with a context menu for copying
 * the text selection.
 */
public class JsonResultsPanel extends Composite {

	/**
	 * Shell mode with indent, shared by every panel, so each document spans several lines.
	 */
	private static final JsonWriterSettings SETTINGS = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

	/**
	 * The panel itself, exposed so callers can place or lay it out as a control.
	 */
	public final Composite control;
	private final StyledText text;
	private final Menu contextMenu;

	public JsonResultsPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		control = this;
		// READ_ONLY blocks typing, but the selection still works for copying.
		text = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		// The menu is created on the text and set as its menu, so right-clicking the text opens
		// it.
		contextMenu = new Menu(text);
		text.setMenu(contextMenu);
	}

	/**
	 * Returns the panel itself, so callers that expect an editor get the same object.
	 */
	public JsonResultsPanel getEditor() {
		return this;
	}

	public Menu getContextMenu() {
		return contextMenu;
	}

	public StyledText getText() {
		return text;
	}

	public void setDocuments(DocumentList documents) {
		StringBuilder json = new StringBuilder();
		for (Document2 document : documents.getDocuments()) {
			// Each document is converted, written with the Formatter codec, and ended by a
			// newline, so documents follow one another in order.
			json.append(DocumentConverter.convert(document).toJson(SETTINGS, Formatter.CODEC)).append('\n');
		}
		// Replaces any earlier text; an empty list leaves the text empty.
		text.setText(json.toString());
	}

	public void copySelection() {
		String selection = text.getSelectionText();
		// With nothing selected the clipboard is left untouched.
		if (!selection.isEmpty()) {
			ClipboardUtils.copyText(selection);
		}
	}

	/**
	 * The view is read-only: pasting is not possible in it.
	 */
	public void paste() {
	}

	/**
	 * Adds nothing; the panel has no items for the top of the menu.
	 */
	public void addTopMenuItems(Menu menu) {
	}

	public void addCopyTextItem(Menu menu, String label) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(label);
		// The enabled state is read once, from the selection at the time the item is built.
		item.setEnabled(!text.getSelectionText().isEmpty());
		item.addListener(SWT.Selection, e -> copySelection());
	}

	public void addBottomMenuItems(Menu menu) {
		// A separator first, so Select All sits apart from the items added before it.
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Select &All");
		item.addListener(SWT.Selection, e -> text.selectAll());
	}
}
