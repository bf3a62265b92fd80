/*
 * Builds the shell script editor: a label spanning both columns and an editor seeded with the
 * item's formatted text. createBookmark takes the current text, or the initial text when the
 * editor is blank. It wraps that text in a new ScriptBookmark with the current time and the
 * original owner and parent ids. No validation runs here, so unlike the aggregation and Find
 * editors, createBookmark declares no exception.
 */
package t3.utils.query.edit;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.input.ScriptBookmark;
import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.widgets.GridDataBuilder;

/**
 * Provide shell script editor content.
 */
public class ShellScriptEditor implements EditContent {
    private JsonEditor scriptEditor;
    private final String initialScript;
    private final UUID ownerId;
    private final UUID parentId;

    public ShellScriptEditor(Composite parent, ScriptBookmark query) {
        initialScript = NumberFormatter.format(query.toString());
        ownerId = query.getOwnerId();
        parentId = query.getParentId();
        buildScriptEditor(parent);
    }

    private void buildScriptEditor(Composite parent) {
        var label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .create());
        label.setText("Shell Script");
        scriptEditor = new JsonEditor(parent, Platform.isMac() ? SWT.NONE : SWT.BORDER, JsonEditorSettings.JAVA_JSON, 4);
        scriptEditor.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create());
        scriptEditor.setText(initialScript);
    }

    /**
     * Whitespace-only text counts as blank, so clearing the editor keeps the script as it was.
     */
    private String currentScript() {
        var text = scriptEditor.getText();
        if (StringUtils.isBlank(text)) {
            text = initialScript;
        }
        return text;
    }

    @Override
    public BookmarkItem createBookmark() {
        // Each call stamps a fresh Instant.now(), so the new item's time differs from the
        // original's even when the text is unchanged.
        var script = new ScriptBookmark(currentScript(), Instant.now());
        script.setOwnerId(ownerId);
        script.setParentId(parentId);
        script.normalize();
        return script;
    }

    @Override
    public ItemKind getType() {
        return ItemKind.SCRIPT;
    }
}
