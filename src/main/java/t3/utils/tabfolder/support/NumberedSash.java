package t3.utils.tabfolder.support;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WeightSource;

/**
 * A sash of the dock, numbered for the dock's state report.
 */
class NumberedSash extends WeightSource {

	private static int instanceCount = 0;
	/**
	 * Taken from one static counter shared by all docks: 0, 1, 2 in creation order.
	 */
	private final int serial = instanceCount++;

	NumberedSash(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public String toString() {
		return "DSF." + serial;
	}
}
