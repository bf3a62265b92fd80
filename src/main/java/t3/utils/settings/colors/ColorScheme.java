package t3.utils.settings.colors;

import t3.utils.gui.colorscheme.ColorOption;
import t3.utils.gui.colorscheme.ColorSchemeStore;
import app.utils.document.FieldType;

/**
 * The colour settings in force, read from the saved schemes: the colour of each data type.
 */
public final class ColorScheme {

	private final FieldColors fieldColors;

	/**
	 * The parameter is the GUI colour scheme, written fully qualified because this class has the
	 * same simple name.
	 */
	private ColorScheme(t3.utils.gui.colorscheme.ColorScheme types) {
		this.fieldColors = new FieldColors(types);
	}

	public static ColorScheme getCurrent() {
		// Builds a new instance on each call from the type scheme the store gives at that moment.
		return new ColorScheme(ColorSchemeStore.getTypeScheme());
	}

	public FieldColors getFieldColors() {
		return fieldColors;
	}

	/**
	 * The colour of each data type; NONE when type colours are switched off.
	 */
	public static final class FieldColors {

		private final t3.utils.gui.colorscheme.ColorScheme scheme;

		FieldColors(t3.utils.gui.colorscheme.ColorScheme scheme) {
			this.scheme = scheme;
		}

		public ColorOption getColor(FieldType type) {
			return scheme.getEffectiveOption(type);
		}
	}
}
