/*
 * Maps each colorable to a color option and keeps a flag that switches coloring on or off. It
 * offers two factory defaults and conversion to and from nested maps and lists. Lookups fall back
 * to the NONE preset for any colorable the map lacks. toMap and fromMap mirror each other through
 * the "colorsEnabled" and "colorDefinitions" keys and delegate each entry to Colorable and
 * ColorOption.
 */
package t3.utils.gui.colorscheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.utils.document.FieldType;

public class ColorScheme {

    private boolean colorsEnabled;
    private final Map definitions;

    public ColorScheme(boolean colorsEnabled, Map definitions) {
        this.colorsEnabled = colorsEnabled;
        this.definitions = definitions;
    }

    public static ColorScheme createTypeScheme() {
        // LinkedHashMap keeps insertion order. Re-putting a type that is already present keeps its
        // first position, and a type that is not among the selectable ones is appended at the end.
        Map definitions = new LinkedHashMap();
        FieldType[] types = FieldType.getSelectableTypes();
        for (FieldType type : types) {
            definitions.put(type, ColorPreset.NONE);
        }

        definitions.put(FieldType.ARRAY, ColorPreset.BROWN);
        definitions.put(FieldType.BOOLEAN, ColorPreset.PINK);
        definitions.put(FieldType.NUMBER_DECIMAL, ColorPreset.PURPLE);
        definitions.put(FieldType.NUMBER, ColorPreset.RED);
        definitions.put(FieldType.NUMBER_INT, ColorPreset.BLUE);
        definitions.put(FieldType.NUMBER_LONG, ColorPreset.VIOLET);
        definitions.put(FieldType.OBJECT, ColorPreset.TURQUOISE);
        definitions.put(FieldType.STRING, ColorPreset.GREEN);

        ColorScheme scheme = new ColorScheme(true, definitions);
        return  scheme;
    }

	public static ColorScheme createEditorScheme() {
		Map definitions = new LinkedHashMap();
		definitions.put(EditorTokenType.IDENTIFIER, ColorPreset.NONE);
		definitions.put(EditorTokenType.NUMBER, ColorPreset.BLUE);
		definitions.put(EditorTokenType.STRING, ColorPreset.GREEN);
		definitions.put(EditorTokenType.KEYWORD, ColorPreset.PINK);
		definitions.put(EditorTokenType.PUNCTUATION, ColorPreset.NONE);
		definitions.put(EditorTokenType.COMMENT, ColorPreset.GREY);
		ColorScheme scheme = new ColorScheme(true, definitions);
		return scheme;
	}

    /**
     * Ignores the enabled flag, so copying or resetting from a scheme reads its stored colors even
     * while coloring is off.
     */
    public ColorOption getOption(Colorable colorable) {
        return  (ColorOption) definitions.getOrDefault(colorable, ColorPreset.NONE);
    }

    /**
     * Returns NONE for every colorable while coloring is switched off; otherwise it gives the same
     * result as getOption.
     */
    public ColorOption getEffectiveOption(Colorable colorable) {
        if (colorsEnabled) {
            return (ColorOption) definitions.getOrDefault(colorable, ColorPreset.NONE);
        }
        return ColorPreset.NONE;
    }

    public boolean isColorsEnabled() {
        return colorsEnabled;
    }

    public void setColorsEnabled(boolean colorsEnabled) {
        this.colorsEnabled = colorsEnabled;
    }

    /**
     * Produces one list entry per definition. For example, the editor scheme's string color
     * becomes {"colorable": {"type": "editorFieldType", "value": "STRING"}, "colorOption":
     * {"preset": "GREEN"}}.
     */
    public Map toMap() {
        Map wrapper = new HashMap();
        wrapper.put("colorsEnabled", colorsEnabled);
        List list = new ArrayList();
        for (Map.Entry entry : ((Map<Colorable, ColorOption>) definitions).entrySet()) {
            Map definition = new HashMap();
            definition.put("colorable", ((Colorable) entry.getKey()).toMap());
            definition.put("colorOption", ((ColorOption) entry.getValue()).toMap());
            list.add(definition);
        }
        wrapper.put("colorDefinitions", list);
        return wrapper;
    }

    /**
     * Rebuilds the definitions in list order. When two entries resolve to the same colorable, the
     * later one wins.
     */
    public static ColorScheme fromMap (Map m) {
        Map defs = new LinkedHashMap();
        List<Map> colorDefinitions = (List<Map>) m.get("colorDefinitions");
        for (Map colorDefinition : colorDefinitions) {
            defs.put(Colorable.fromMap((Map) colorDefinition.get("colorable")),
                    ColorOption.fromMap((Map) colorDefinition.get("colorOption")));
        }

        boolean colorsEnabled = (Boolean) m.get("colorsEnabled");
        return new ColorScheme(colorsEnabled, defs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColorScheme that = (ColorScheme) o;
        // Map equality ignores iteration order, so two schemes holding the same pairs in a
        // different order compare equal.
        return colorsEnabled == that.colorsEnabled && definitions.equals(that.definitions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(colorsEnabled, definitions);
    }
}
