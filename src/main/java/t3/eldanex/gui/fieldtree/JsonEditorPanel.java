/*
 * Adds a tab to a TabbedSections holder, shows a JsonEditor in it and titles it from a
 * ColumnConfig. The tab and editor are kept so callers can replace the text, bring the tab forward
 * or remove it. The constructor builds everything at once: the tab is created at index 0, and the
 * editor grabs space in both directions and spans two grid columns.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.SWT;

import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TabbedSections;
import t3.utils.tabfolder.support.StyledTabItem;

/**
 * A JSON Editor panel to be used for situations where one needs to interact with json values.
 */
public class JsonEditorPanel {

    private TabbedSections parentTree;
    private StyledTabItem section;
    private JsonEditor textArea;

    /**
     * Instantiates a JsonEditorPanel
     * @param aParentTree the parent tree of this instance
     * @param columnConfig the column configuration used here
     */
    public JsonEditorPanel(final TabbedSections aParentTree, final ColumnConfig columnConfig) {
        this.parentTree = aParentTree;
        setupLayout(aParentTree, columnConfig);
    }

    private void setupLayout(final TabbedSections tree, final ColumnConfig columnConfig) {
        this.section = DisplayDpi.createTabItem(tree, SWT.NONE, 0);
        this.section.setStyledText(columnConfig.getTitle());
        // The editor is parented on the tab holder itself and is attached to the tab afterwards
        // with setControl.
        this.textArea = new JsonEditor(tree, SWT.NONE, JsonEditorSettings.JAVA_JSON, 1025);
        this.textArea.setLayoutData(GridDataBuilder
                .create()
                .align(4, 4)
                .span(2 ,1)
                .grab(true, true)
                .build()
        );

        this.section.setControl(textArea);
        this.section.setShowClose(false);
    }

    public void setTextKeepCaret(String text) {
        // Saves the caret offset before replacing the text and restores it afterwards, so the
        // cursor stays at the same offset instead of moving.
        int pos = textArea.getCaretPosition();
        textArea.setText(text);
        textArea.setCaretPosition(pos);
    }

    public void dispose() {
        // Returns quietly if the tab was never created or is already disposed.
        if(DisplayDpi.isNullOrDisposed(section)) {
            return;
        }
        section.dispose();
    }

    public void revealInTree() {
        // Selects the tab by its current index, looked up at call time, so tabs added or removed
        // before it don't matter.
        parentTree.setSelection(parentTree.indexOf(section));
    }

    public boolean isDisposed() {
        return section.isDisposed();
    }
}
