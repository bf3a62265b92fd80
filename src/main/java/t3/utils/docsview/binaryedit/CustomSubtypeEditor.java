/*
 * Editor for subtypes that have no dedicated editor. It shows a fixed hint about picking or typing
 * a subtype value, and it keeps whatever bytes setData receives. getData returns those bytes
 * unchanged, with nothing displayed or editable.
 */
package t3.utils.docsview.binaryedit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;

public class CustomSubtypeEditor extends BinaryEditorBase {

	/**
	 * Null until setData is called.
	 */
	byte[] data;

	public CustomSubtypeEditor(Composite parent, int subtype) {
		super(parent, subtype);

		setLayout(
				GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(10, 10).spacing(0, 0).build()
		);

		Label secondLineComment = new Label(this, SWT.NONE);
		secondLineComment.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(true, true).build()
		);
		secondLineComment.setText(String.format(""
				+ "Select the binary subtype from the list above or type in your custom value, e.g. 0x89"
				+ "%n%n" +
				"Subtype Ids above 0x80 are reserved for the user space."
		));
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public void setData(byte[] data) {
		this.data = data;
	}
}
