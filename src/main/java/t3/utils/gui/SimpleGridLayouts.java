package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Plain GridLayouts with the given number of columns of unequal width and the SWT default margins.
 */
public final class SimpleGridLayouts {

	private SimpleGridLayouts() {
	}

	/**
	 * The other factories return the same as this one. Columns keep unequal widths.
	 */
	public static GridLayout create(int columns) {
		return new GridLayout(columns, false);
	}

	public static GridLayout columns(int columns) {
		return create(columns);
	}

	public static GridLayout withColumns(int columns) {
		return create(columns);
	}

	public static GridLayout grid(int columns) {
		return create(columns);
	}
}
