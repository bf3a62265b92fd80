/*
 * Shows and edits a byte array as hex or Base64 text, next to buttons that import, export, paste,
 * edit in place and reset it. The bytes live in data. setData stores them, shows an encoded
 * preview of at most 128 bytes and makes the text read-only. EditInPlaceListener shows the full
 * encoding and makes the text editable. getData decodes that text back into data only while
 * editing, so code that reads data directly sees the bytes last stored or decoded. The encoding
 * field, set from the radio buttons, is used in both directions and must not change during an
 * edit.
 */
package t3.utils.docsview.binaryedit;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.NumberFormatter;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.DisplayDpi;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.NamedThread;

public class BinaryDataEditor extends BinaryEditorBase {

	/**
	 * Files of this many bytes (16 × 1024 × 1024 = 16,777,216) or more get the stronger size
	 * warning in importFile.
	 */
	private final static int MAX_DOCUMENT_SIZE = 16 * 1024 * 1024;

	final Text dataText;
	private Button importButton;
	private Button exportButton;
	private final Button editInPlaceButton;
	final Label sizeLabel;
	final Button hexButton;
	final Button base64Button;	
	
	/**
	 * Set from the radio buttons right after they are created, so from the end of the constructor
	 * it holds base16.
	 */
	BaseEncoding encoding = null;
	/**
	 * Null until setData or a decoding getData assigns it.
	 */
	byte[] data;

	public BinaryDataEditor(Composite parent, int subtype) {
		super(parent, subtype);

		setLayout(
				GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(0, 0).build()
		);

		// In the two-column grid this field spans five rows of the first column, and the five
		// buttons below stack in the second column.
		dataText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		dataText.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 5).grab(true, true).build());

		dataText.setEditable(false);

        importButton = new Button(this, 0);
        importButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, 1 << 24).span(1, 1).grab(false, false).build());
        importButton.setText("Import file...");
        importButton.addSelectionListener(new ImportFileListener(this));

        exportButton = new Button(this, 0);
        exportButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
        exportButton.setText("Export file...");
        exportButton.addSelectionListener(new ExportFileListener(this));

		Button pasteButton = new Button(this, 0);
		pasteButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
		pasteButton.setText("Paste file");
		pasteButton.addSelectionListener(new PasteFileListener(this));

		editInPlaceButton = new Button(this, 0);
		editInPlaceButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
		editInPlaceButton.setText("Edit in place");
		editInPlaceButton.addSelectionListener(new EditInPlaceListener(this));

		Button resetButton = new Button(this, 0);
		resetButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
		resetButton.setText("Reset");
		resetButton.addSelectionListener(new ResetListener(this));

		Composite encodingSetupWrapper = new Composite(this, SWT.NONE);
		encodingSetupWrapper.setLayout(
				GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(0, 0).build()
		);
		encodingSetupWrapper.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(2, 1).grab(true, false).build()
		);
		// Both radio buttons share one parent, so SWT keeps only one of them selected. SWT also
		// notifies a radio button when it loses its selection, so the single listener on the hex
		// button runs on either switch.
		hexButton = new Button(encodingSetupWrapper, SWT.RADIO);
		hexButton.setText("Hex");
		hexButton.addSelectionListener(new EncodingSwitchListener(this));

		base64Button = new Button(encodingSetupWrapper, SWT.RADIO);
		base64Button.setText("Base64");

		hexButton.setSelection(true);
		// Must come after setSelection(true). Before that, selectedEncoding would return null.
		encoding = selectedEncoding();

		sizeLabel = new Label(this, 0);
		sizeLabel.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).span(2, 1).grab(true, false).build()
		);
		sizeLabel.setForeground(getDisplay().getSystemColor(33));
	}

	final void importFile(File file) {
		try {
			long length = Files.size(file.toPath());
			String message = null;

			// Example: a 200,000-byte file skips this branch and gets the second prompt. A
			// 50,000-byte file gets no prompt and loads at once.
			if (length >= MAX_DOCUMENT_SIZE) {
				message = String.format(
						"The selected file's size is %s which exceeds MongoDB's formal limits of %s." +
								""
								+ "%n%n" +
								"Do you want to proceed anyway?",
						NumberFormatter.format(length),
						NumberFormatter.format(MAX_DOCUMENT_SIZE));
			} else if (length > 100000) {
				message = String.format(
						"The selected file has size of %d bytes.%n%nAre you sure you want to load this file?",
						length);
			}

			// With no message set, the import goes ahead without asking.
			boolean proceedImport = true;
			if (message != null) {
				proceedImport = MessageDialogs.confirm(
						getShell(),
						"Import File",
						message);

			}

			if (proceedImport) {
				// setData also ends any in-place edit and redraws the preview.
				setData(com.google.common.io.Files.toByteArray(file));

			}
		} catch (IOException ex) {
			MessageDialogs.showError(getShell(), "Import File", "Error accessing the file", ex);
		}
	}

	final void exportFile(String path) {

		// The write runs on a separate named thread. Its dialogs are handed to
		// DisplayDpi.asyncExec rather than opened on that thread.
		new NamedThread(() -> {
			try (FileOutputStream os = new FileOutputStream(path)) {
				// Writes the data field, not the text, so in-place edits are included only once
				// getData has decoded them.
				os.write(data);
			} catch (Exception e) {
				DisplayDpi.asyncExec(() ->
				MessageDialogs.showError(getShell(), "Export File", "Error writing to file", e));
				// Returning here skips the success message after a failed write.
				return;
			}

			DisplayDpi.asyncExec(() ->
			MessageDialogs.showInfo(getShell(), "Export File",
					String.format("%d bytes exported to %s", data.length, path) ) );

		}, "exportFileFromField").start();

	}


	@Override
	public byte[] getData() throws IllegalArgumentException {

		// While read-only, the text is only a preview, so data is returned as stored.
		if (dataText.getEditable()) {

			String text = dataText.getText();
			if(encoding.equals(BaseEncoding.base16())) {
				// Guava's base16 alphabet is upper case, so this lets lowercase hex typed by the
				// user decode.
				text = text.toUpperCase();
			}
			// Malformed text makes decode throw IllegalArgumentException before the assignment, so
			// data is left unchanged and the exception reaches the caller.
			data = encoding.decode(text);
		}
		return data;
	}

	@Override
	public void setData(byte[] data) {

		// data must be non-null, because its length is read below.
		this.data = data;
		// Ends any in-place edit and re-enables the encoding choice that EditInPlaceListener
		// disabled.
		dataText.setEditable(false);
		hexButton.setEnabled(true);
		base64Button.setEnabled(true);

		// Example: 300 bytes give a 128-byte preview, shown as 256 hex characters followed by "
		// (...)". 100 bytes are shown whole with no suffix.
		byte[] previewData = Arrays.copyOfRange(data, 0, Math.min(128, data.length));

		String encoded = encoding.encode(previewData);
		if(previewData.length < data.length) {
			encoded = encoded + " (...)";
		}

		dataText.setText(encoded);

		sizeLabel.setText(String.format("Binary data size: %d bytes", data.length));
		sizeLabel.setVisible(true);

		// Uses the same 1000-byte limit that EditInPlaceListener checks.
		editInPlaceButton.setEnabled(data.length <= 1000);
	}

	/**
	 * Returns null only when neither radio button is selected.
	 */
	protected BaseEncoding selectedEncoding() {
		if (hexButton.getSelection()) {
			return BaseEncoding.base16();
		} else if (base64Button.getSelection()) {
			return BaseEncoding.base64();
		} else {
			return null;
		}
	}
}
