/*
 * Builds the aggregation editor content for the edit dialog: a label and a JSON editor, both
 * spanning the dialog's two grid columns, with the editor seeded from the formatted query text.
 * When the dialog asks for a bookmark, the editor text is checked by AggregationValidator. If the
 * editor is blank, the initial text is used instead. The text is then wrapped in a new Bookmark
 * that keeps the owner and parent ids captured in the constructor, before any editing happened.
 */
package t3.utils.query.edit;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.results.pipeline.AggregationValidator;
import t3.eldanex.gui.results.Bookmark;
import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.widgets.GridDataBuilder;

/**
 * Aggregation editor contents.
 */
public class AggregationEditor implements EditContent {
    private JsonEditor aggregationEditor;
    private final String initialAggregation;
    private final UUID ownerId;
    private final UUID parentId;

    public AggregationEditor(Composite parent, Bookmark query) {
        initialAggregation = NumberFormatter.format(query.toString());
        ownerId = query.getOwnerId();
        parentId = query.getParentId();
        buildAggregationEditor(parent);
    }

    private void buildAggregationEditor(Composite parent) {
        var label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .create());
        label.setText("Aggregation Query");
        aggregationEditor = new JsonEditor(parent, Platform.isMac() ? SWT.NONE : SWT.BORDER, JsonEditorSettings.JAVA_JSON, 4);
        aggregationEditor.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .create());
        aggregationEditor.setText(initialAggregation);
    }

    /**
     * Returns the editor text, but blank or whitespace-only text gives back the initial value.
     * Clearing the editor therefore saves the original aggregation unchanged, not an empty one.
     */
    private String currentAggregation() {
        var aggregation = aggregationEditor.getText();
        if (StringUtils.isBlank(aggregation)) {
            Logger.debug("Aggregation text is empty, using initial value to bookmark");
            aggregation = initialAggregation;
        }
        return aggregation;
    }

    @Override
    public BookmarkItem createBookmark() throws Exception {
        var aggregation = currentAggregation();
        // Validation runs before the bookmark is built. Any exception it throws propagates out of
        // createBookmark, and the dialog's okPressed turns it into an "Invalid Query Input"
        // message and keeps the dialog open.
        validateAggregation(aggregation);
        var bookmark = new Bookmark(aggregation, Instant.now());
        bookmark.setOwnerId(ownerId);
        bookmark.setParentId(parentId);
        bookmark.normalize();
        return bookmark;
    }

    private void validateAggregation(String aggregation) throws Exception {
        new AggregationValidator(aggregation)
                .validate();
    }

    @Override
    public ItemKind getType() {
        return ItemKind.AGGREGATION;
    }
}
