/*
 * Lays out a field-name editor and a read-only content combo in two columns, or nothing at all
 * when existingNames is null. The combo lists every ObjectContentMode description in declaration
 * order. Its selection index is therefore the mode's ordinal, which getContentMode turns back into
 * a mode.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The name of the new field and what its content starts as. Without existing names the panel is
 * empty and has no name editor.
 */
class CollectionConfig extends Composite {
    private final FieldNameEditor nameEditor;
    private final Combo contentCombo;

    CollectionConfig(Composite parent, int style, ExistingNames existingNames) {
        super(parent, style);
        setLayout(GridLayoutBuilder.compact().columns(2).build());
        setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        // Both fields stay null in this case. getSelectedName then returns null and getContentMode
        // falls back to OBJECT_WITH_AUTO_FIELDS.
        if (existingNames == null) {
            nameEditor = null;
            contentCombo = null;
            return;
        }
        new Label(this, SWT.NONE).setText("Field name:");
        Composite nameArea = new Composite(this, SWT.NONE);
        nameArea.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        nameArea.setLayout(GridLayoutBuilder.compact().build());
        nameEditor = FieldNameEditor.create(nameArea, existingNames);
        new Label(this, SWT.NONE).setText("Content:");
        contentCombo = new Combo(this, SWT.READ_ONLY);
        for (ObjectContentMode mode : ObjectContentMode.values()) {
            contentCombo.add(mode.getDescription());
        }
        // Preselects the auto-fields mode by its ordinal, which matches its index in the combo.
        contentCombo.select(ObjectContentMode.OBJECT_WITH_AUTO_FIELDS.ordinal());
        contentCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    }

    public FieldNameEditor getNameEditor() {
        return nameEditor;
    }

    public String getSelectedName() {
        return nameEditor == null ? null : nameEditor.getNameText().getText();
    }

    /**
     * Needs the name editor, so it only suits panels built with existing names.
     */
    public void setSelectedName(String name) {
        nameEditor.setName(name);
    }

    public ObjectContentMode getContentMode() {
        return contentCombo == null ? ObjectContentMode.OBJECT_WITH_AUTO_FIELDS : ObjectContentMode.values()[contentCombo.getSelectionIndex()];
    }
}
