package t3.utils.widgets;

/**
 * GridData builders under the name used where a class of the package is called GridDataBuilder; the same as
 * {@link GridDataBuilder}.
 */
public final class LayoutDataFactory {

	private LayoutDataFactory() {
	}

	/**
	 * Same fill-both start as GridDataBuilder.fillDefaults.
	 */
	public static GridDataBuilder.Spec fillDefaults() {
		return GridDataBuilder.fillDefaults();
	}

	/**
	 * Same SWT default alignment as GridDataBuilder.swtDefaults.
	 */
	public static GridDataBuilder.Spec swtDefaults() {
		return GridDataBuilder.swtDefaults();
	}
}
