/*
 * Builds the Find query editor in the dialog's two-column grid: a JSON editor for the filter, then
 * projection and sort fields side by side, then skip and limit fields side by side. A verify
 * listener lets skip and limit take only typed non-negative integers. On save, the filter,
 * projection and sort are parsed as documents and skip and limit are checked again. The five
 * values plus a timestamp then go into a BSON Document, whose JSON becomes a new FindQuery with
 * the original owner and parent ids.
 */
package t3.utils.query.edit;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.editor.text.QueryFormatter;
import t3.utils.errors.ParseFailure;
import t3.utils.find.FindQuery;
import t3.utils.find.QueryField;
import t3.utils.gui.NonThemedWidget;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.settings.prefs.SettingsProvider;
import t3.utils.widgets.GridDataBuilder;

/**
 * Find query editor content.
 */
public class FindEditor implements EditContent {
    /**
     * Built with the user's indent width and used only to format the query shown when the editor
     * opens.
     */
    private final QueryFormatter defaults;
    private JsonEditor queryEditor;
    private final String initialQuery;
    private NonThemedWidget projectionField;
    private NonThemedWidget sortField;
    private NonThemedWidget skipField;
    private NonThemedWidget limitField;
    private final UUID ownerId;
    private final UUID parentId;

    public FindEditor(Composite parent, FindQuery query) {
        int width = SettingsProvider.getInstance().getIndentWidth();
        // Number-formatted raw query, used only as the fallback when the editor is left blank; the
        // editor itself shows the indent-formatted version.
        initialQuery = NumberFormatter.format(query.getQuery());
        defaults = new QueryFormatter(width);
        buildQueryEditor(parent, query);
        buildProjectionAndSort(parent, query);
        buildSkipAndLimit(parent, query);
        ownerId = query.getOwnerId();
        parentId = query.getParentId();
    }

    private void buildQueryEditor(Composite parent, FindQuery query) {
        var label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .create());
        label.setText("Query code");
        queryEditor = new JsonEditor(parent, Platform.isMac() ? SWT.NONE : SWT.BORDER, JsonEditorSettings.JAVA_JSON, 4);
        queryEditor.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .create());
        // Shows the indent-formatted query, or a pair of braces with blank lines between them when
        // formatting yields null or an empty string.
        queryEditor.setText(Strings.nullToEmpty(defaults.format(query.getQuery())).isEmpty() ? "{\n\n\n}" : Strings.nullToEmpty(defaults.format(query.getQuery())));
    }

    private void buildProjectionAndSort(Composite parent, FindQuery query) {
        var projectionLabel = new Label(parent, SWT.NONE);
        projectionLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .create());
        projectionLabel.setText("Projection");
        var sortLabel = new Label(parent, SWT.NONE);
        sortLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .create());
        sortLabel.setText("Sort");
        projectionField = new NonThemedWidget(parent, query.getProjection());
        projectionField.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .create());
        // An empty projection or sort is shown as {} so the field starts as a parseable document.
        projectionField.setText(query.getProjection().isEmpty() ? "{}" : query.getProjection());
        sortField = new NonThemedWidget(parent, query.getSort());
        sortField.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .create());
        sortField.setText(query.getSort().isEmpty() ? "{}" : query.getSort());
    }

    private void buildSkipAndLimit(Composite parent, FindQuery query) {
        var skipLabel = new Label(parent, SWT.NONE);
        skipLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .create());
        skipLabel.setText("Skip");
        var limitLabel = new Label(parent, SWT.NONE);
        limitLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .create());
        limitLabel.setText("Limit");
        skipField = new NonThemedWidget(parent, Integer.toString(query.getSkip()));
        skipField.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .create());
        skipField.setText(Integer.toString(query.getSkip()));
        // Skip and limit start as their integer values, and every later edit passes through
        // filterNumeric.
        skipField.addVerifyListener(this::filterNumeric);
        limitField = new NonThemedWidget(parent, Integer.toString(query.getLimit()));
        limitField.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .create());
        limitField.setText(Integer.toString(query.getLimit()));
        limitField.addVerifyListener(this::filterNumeric);
    }

    /**
     * Rejects an edit unless the text it would produce is empty or parses as a non-negative int.
     */
    private void filterNumeric(VerifyEvent event) {
        if (!(event.getSource() instanceof Text)) {
            return;
        }
        // Proposed field value
        var text = ((Text) event.getSource()).getText();
        // Splices event.text over the start-to-end range to get the text after the edit. Typing
        // "a" at the end of "12" gives "12a", which fails to parse and is rejected. A leading "-"
        // on "5" gives -5, which is rejected as negative.
        text = text.substring(0, event.start) + event.text + text.substring(event.end);
        // Allow user to clear field for other changes
        if (text.isEmpty()) {
            return;
        }
        // But don't allow user to enter negative numbers or put characters
        try {
            // Values outside the int range also fail to parse, so "3000000000" cannot be typed.
            int n = Integer.parseInt(text);
            if (n < 0) {
                event.doit = false;
            }
        } catch (NumberFormatException e) {
            event.doit = false;
        }
    }

    @Override
    public BookmarkItem createBookmark() throws Exception {
        // Validation throws before anything is built, so the dialog shows the parse or range error
        // and nothing is stored.
        validateInputs();
        // Limit and skip are stored as the field strings, not as ints; resolveName replaces a
        // blank field with its original text.
        var document = new Document()
            .append(QueryField.QUERY.getFieldValue(), currentQuery())
            .append(QueryField.PROJECTION.getFieldValue(), resolveName(projectionField))
            .append(QueryField.SORT.getFieldValue(), resolveName(sortField))
            .append(QueryField.LIMIT.getFieldValue(), resolveName(limitField))
            .append(QueryField.SKIP.getFieldValue(), resolveName(skipField))
            .append(QueryField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());
        var query = new FindQuery(document.toJson());
        query.setOwnerId(ownerId);
        query.setParentId(parentId);
        query.normalize();
        return query;
    }

    private String currentQuery() {
        var text = queryEditor.getText();
        if (StringUtils.isBlank(text)) {
            text = initialQuery;
        }
        return text;
    }

    private void validateInputs() throws ParseFailure {
        var parser = new DocumentParser();
        parser.validate(currentQuery(), false);
        parser.validate(resolveName(projectionField), false);
        parser.validate(resolveName(sortField), false);
        // A field cleared to empty passes the verify listener, so resolveName's fallback decides
        // what is parsed here. A non-numeric value throws NumberFormatException, which the dialog
        // reports like any other build error.
        if (Integer.parseInt(resolveName(limitField)) < 0) {
            throw new IllegalStateException("Invalid limit value");
        }
        if (Integer.parseInt(resolveName(skipField)) < 0) {
            throw new IllegalStateException("Invalid skip value");
        }
    }

    @Override
    public ItemKind getType() {
        return ItemKind.QUERY;
    }
}
