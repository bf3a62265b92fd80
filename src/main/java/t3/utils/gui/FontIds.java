package t3.utils.gui;

/**
 * The names of the program's shared fonts in {@link FontFactory}.
 */
public final class FontIds {

	/**
	 * These ids are keys in the shared JFace font registry, so they must be unique.
	 */
	public static final String DIALOG_TITLE_MAIN_FONT = "t3.utils.gui.dialogTitleMainFont";
	public static final String DIALOG_TITLE_DESCRIPTION_FONT = "t3.utils.gui.dialogTitleDescriptionFont";

	private FontIds() {
	}
}
