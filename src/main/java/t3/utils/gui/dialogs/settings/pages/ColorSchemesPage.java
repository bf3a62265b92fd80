/*
 * Builds two groups in one column, one for the data types of the results views and one for code
 * editor tokens. Each group holds a check box and a ColorSchemeEditor given the built-in defaults
 * and the stored scheme. Ticking or clearing a check box enables or disables its editor at once,
 * and loadValues syncs both from the stored schemes. saveValues rebuilds each scheme from its
 * check box and editor colours and hands it to ColorSchemeStore.
 */
package t3.utils.gui.dialogs.settings.pages;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import app.utils.document.FieldType;
import t3.utils.gui.colorscheme.ColorScheme;
import t3.utils.gui.colorscheme.ColorSchemeEditor;
import t3.utils.gui.colorscheme.ColorSchemeStore;
import t3.utils.gui.colorscheme.EditorTokenType;
import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Settings page of the colour schemes: the colours of the data types in the results views and of the tokens in
 * the code editors, each with a switch that turns its colours off.
 */
public class ColorSchemesPage extends SettingsPanel {

	private Button typesEnabled;
	private ColorSchemeEditor typesEditor;
	private Button editorEnabled;
	private ColorSchemeEditor tokensEditor;

	public ColorSchemesPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 10).spacing(10, 10).create());
		contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		ColorScheme types = ColorSchemeStore.getTypeScheme();
		Group typesGroup = createGroup("Data types");
		typesEnabled = createSwitch(typesGroup, "Color values by their type");
		// The editor gets the colorable items, the default scheme and the currently stored one.
		typesEditor = new ColorSchemeEditor(typesGroup, Arrays.asList(FieldType.getSelectableTypes()), ColorScheme.createTypeScheme(), types, false);
		// Only enables or greys out the editor; nothing is stored until saveValues.
		typesEnabled.addListener(SWT.Selection, e -> typesEditor.setEnabled(typesEnabled.getSelection()));
		ColorScheme tokens = ColorSchemeStore.getEditorScheme();
		Group tokensGroup = createGroup("Code editors");
		editorEnabled = createSwitch(tokensGroup, "Color the code by its tokens");
		tokensEditor = new ColorSchemeEditor(tokensGroup, Arrays.asList(EditorTokenType.values()), ColorScheme.createEditorScheme(), tokens, false);
		editorEnabled.addListener(SWT.Selection, e -> tokensEditor.setEnabled(editorEnabled.getSelection()));
	}

	private Group createGroup(String title) {
		Group group = new Group(contentComposite, SWT.NONE);
		group.setText(title);
		group.setLayout(GridLayoutBuilder.swtDefaults().create());
		// Each group grabs spare space and asks for 280 pixels of height, so the two groups share
		// the page's height.
		group.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(-1, 280).create());
		addSearchableText(() -> new Pair<>(title, group));
		return group;
	}

	private Button createSwitch(Composite parent, String text) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(text);
		addSearchableText(() -> new Pair<>(text, check));
		return check;
	}

	@Override
	protected void loadValues() {
		boolean types = ColorSchemeStore.getTypeScheme().isColorsEnabled();
		typesEnabled.setSelection(types);
		// The editor follows the stored flag here as well, because the selection listener reacts
		// to clicks, not to setSelection.
		typesEditor.setEnabled(types);
		boolean tokens = ColorSchemeStore.getEditorScheme().isColorsEnabled();
		editorEnabled.setSelection(tokens);
		tokensEditor.setEnabled(tokens);
	}

	@Override
	public void saveValues() {
		ColorSchemeStore.saveTypeScheme(toScheme(typesEnabled, typesEditor, Arrays.asList(FieldType.getSelectableTypes())));
		ColorSchemeStore.saveEditorScheme(toScheme(editorEnabled, tokensEditor, Arrays.asList(EditorTokenType.values())));
	}

	/**
	 * The editor's colours in the order of the colorables, so the saved scheme lists them as the defaults do.
	 */
	private static ColorScheme toScheme(Button enabled, ColorSchemeEditor editor, List<?> order) {
		// Raw maps, because order is a List<?> serving both field types and token types.
		Map values = editor.getValues();
		Map ordered = new java.util.LinkedHashMap();
		for (Object colorable : order) {
			// A colorable missing from the editor's values is put with a null colour; the
			// LinkedHashMap keeps the order of the list, not that of the editor's map.
			ordered.put(colorable, values.get(colorable));
		}
		return new ColorScheme(enabled.getSelection(), ordered);
	}

	/**
	 * Package-private access for code in the same package.
	 */
	ColorSchemeEditor getTypesEditor() {
		return typesEditor;
	}
}
