/*
 * Builds the SQL query editor: a label and an editor configured with the SQL settings, both
 * spanning the dialog's two columns and seeded with the item's formatted text. createBookmark
 * takes the current text, or the initial text when the editor is blank. It wraps that text in a
 * new SavedQuery stamped with the current time and carrying the original owner and parent ids. The
 * SQL text is not validated here.
 */
package t3.utils.query.edit;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.sqltab.SavedQuery;
import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.widgets.GridDataBuilder;

/**
 * Provides SQL query editor content.
 */
public class SqlQueryEditor implements EditContent {
    private JsonEditor sqlEditor;
    private final String initialText;
    private final UUID ownerId;
    private final UUID parentId;

    public SqlQueryEditor(Composite parent, SavedQuery query) {
        initialText = NumberFormatter.format(query.toString());
        ownerId = query.getOwnerId();
        parentId = query.getParentId();
        buildSqlEditor(parent);
    }

    private void buildSqlEditor(Composite composite) {
        var label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .create());
        label.setText("SQL Query");
        // Uses the SQL editor settings, where the other content editors use JAVA_JSON.
        sqlEditor = new JsonEditor(composite, Platform.isMac() ? SWT.NONE : SWT.BORDER, JsonEditorSettings.SQL, 4);
        sqlEditor.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .create());
        sqlEditor.setText(initialText);
    }

    private String currentText() {
        var text = sqlEditor.getText();
        // Whitespace-only text also counts as blank, so a cleared editor saves the original query
        // text.
        if (StringUtils.isBlank(text)) {
            text = initialText;
        }
        return text;
    }

    @Override
    public BookmarkItem createBookmark() {
        var sqlQuery = new SavedQuery(currentText(), Instant.now());
        sqlQuery.setOwnerId(ownerId);
        sqlQuery.setParentId(parentId);
        // Owner and parent are set before normalize is called, so normalization sees the original
        // ids.
        sqlQuery.normalize();
        return sqlQuery;
    }

    @Override
    public ItemKind getType() {
        return ItemKind.SQL_QUERY;
    }
}
