/*
 * Single-line editor for subtypes 3, 4 and 5. Each subtype is mapped to a BinarySubtype handler
 * that converts between text and bytes and supplies an example and a hint for the current text.
 * Every text change refreshes the hint and the example, and clicking the example link puts it into
 * the field. getData converts the current text through the handler on each call. setData shows the
 * handler's text form and falls back to Base64. For any other subtype the handler stays null, so
 * getData returns null and setData and the updates do nothing.
 */
package t3.utils.docsview.binaryedit;

import com.google.common.io.BaseEncoding;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TextFactory;
import t3.utils.subtypes.BinarySubtype;
import t3.utils.subtypes.StandardSubtypeHandler;
import t3.utils.subtypes.Md5SubtypeHandler;
import t3.utils.subtypes.UuidSubtypeHandler;

public class ExampleInputPanel extends BinaryEditorBase {

	Text valueText;
	Label hintLabel;
	Link exampleLink;
	/**
	 * Written by setData but never read by getData, which always converts the current text.
	 */
	byte[] data;
	BinarySubtype subtypeHandler;

	public ExampleInputPanel(Composite parent, int subtype) {
		super(parent, subtype);

		switch (subtype) {
			case 3:
				subtypeHandler = new UuidSubtypeHandler();
				break;
			case 4:
				subtypeHandler = new StandardSubtypeHandler();
				break;
			case 5:
				subtypeHandler = new Md5SubtypeHandler();
				break;
			default:
				// nothing to do here;
				break;
		}

		setLayout(
				GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(10, 10).spacing(0, 0).build()
		);

		valueText = TextFactory.DEFAULT.create(this);
		valueText.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(true, true).build()
		);
		// Also fires when ExampleLinkListener or setData sets the text, so those changes refresh
		// the hint too.
		valueText.addModifyListener(e -> {
			updateHint();
			updateExample();
		});

		hintLabel = new Label(this, SWT.NONE);
		hintLabel.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, true).build()
		);

		exampleLink = new Link(this, SWT.NONE);
		exampleLink.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(true, true).build()
		);
		exampleLink.addSelectionListener(new ExampleLinkListener(this));

		updateExample();
	}

	private void updateExample() {
		if (null == subtypeHandler) return;
		String example = subtypeHandler.getExample();
		// The example serves as both the link target and its label. ExampleLinkListener receives
		// the target and copies it into the field.
		exampleLink.setText(String.format("Use this example: <a href=\"%s\">%s</a>", example, example));
	}

	private void updateHint() {
		if (null == subtypeHandler) return;
		String cachedString = valueText.getText();
		hintLabel.setText("Hint: " + subtypeHandler.getHint(cachedString));
	}

	@Override
	public byte[] getData() {
		if (null == subtypeHandler) return null;
		else return subtypeHandler.toBytes(valueText.getText());
	}

	@Override
	public void setData(byte[] data) {
		if (null == subtypeHandler) return;
		try {
			String text = subtypeHandler.toText(data);
			this.valueText.setText(text);
			this.data = data;
		} catch (IllegalArgumentException e) {
			this.valueText.setText(BaseEncoding.base64().encode(data));
			this.data = data;
		}
	}
}
