/*
 * Base for the binary editors: an SWT composite that keeps the subtype number given at
 * construction and declares getData and setData for the edited bytes.
 */
package t3.utils.docsview.binaryedit;

import org.eclipse.swt.widgets.Composite;

public abstract class BinaryEditorBase extends Composite {

	protected int subtype;

	public BinaryEditorBase(Composite parent, int subtype) {
		super(parent, 0);

		this.subtype = subtype;
	}

	public int getSubtype() {
		return this.subtype;
	}

	public abstract byte[] getData() throws IllegalArgumentException ;
	public abstract void setData(byte[] data);
}
