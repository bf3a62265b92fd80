package t3.utils.settings.colors;

import t3.utils.gui.colorscheme.ColorScheme;
import t3.utils.gui.colorscheme.ColorSchemeStore;

/**
 * Whether the JSON editors colour their tokens, as the saved editor colour scheme says.
 */
public final class EditorColorSettings {

	private static final EditorColorSettings INSTANCE = new EditorColorSettings();

	private EditorColorSettings() {
	}

	public static EditorColorSettings getInstance() {
		return INSTANCE;
	}

	public EditorColors getEditorColorSettings() {
		// A new wrapper on each call, holding the editor scheme the store gives at that moment.
		return new EditorColors(ColorSchemeStore.getEditorScheme());
	}

	/**
	 * The editor colour scheme in force.
	 */
	public static final class EditorColors {

		private final ColorScheme scheme;

		EditorColors(ColorScheme scheme) {
			this.scheme = scheme;
		}

		public boolean isEnabled() {
			// Answers as the held scheme says; this class stores no flag of its own.
			return scheme.isColorsEnabled();
		}
	}
}
