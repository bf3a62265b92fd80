/*
 * Saves a type colour scheme and an editor colour scheme, then resets AppSettings so both must be
 * read back from storage. The type scheme must come back equal to what was saved, and the editor
 * scheme must show up as the active theme's token colours. A stored editor entry holding only the
 * enabled flag is expected to give the default editor scheme.
 */
package t3.utils.gui.colorscheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import eldanex.gui.ConfigFixture;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.settings.AppSettings;

class ColorSchemeStoreTest extends ConfigFixture {

	@Test
	void savedSchemesLoadBackAfterARestart() {
		assertEquals(ColorScheme.createTypeScheme(), ColorSchemeStore.getTypeScheme());
		Map types = new LinkedHashMap();
		types.put(FieldType.STRING, new CustomColor(new RGB(1, 2, 3)));
		types.put(FieldType.NUMBER_INT, ColorPreset.PINK);
		ColorScheme typeScheme = new ColorScheme(false, types);
		ColorSchemeStore.saveTypeScheme(typeScheme);
		Map tokens = new LinkedHashMap();
		tokens.put(EditorTokenType.KEYWORD, ColorPreset.RED);
		ColorSchemeStore.saveEditorScheme(new ColorScheme(true, tokens));

		AppSettings.reset();
		ColorScheme loaded = ColorSchemeStore.getTypeScheme();
		assertEquals(typeScheme, loaded);
		assertFalse(loaded.isColorsEnabled());
		// The editor scheme saved before the reset is what the theme now reports for KEYWORD.
		assertEquals(ColorPreset.RED, ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.KEYWORD));
	}

	@Test
	void unreadableSchemeGivesTheDefaults() {
		AppSettings.getInstance().set(ColorSchemeStore.EDITOR_KEY, "{\"colorsEnabled\":true}");
		assertEquals(ColorScheme.createEditorScheme(), ColorSchemeStore.getEditorScheme());
	}
}
