/*
 * Shows a labelled field-name editor in a two-column grid. Unlike CollectionConfig, the editor is
 * always built, so existingNames goes straight to FieldNameEditor.create and the name methods
 * never check for null.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The name under which a dataset's columns go into the document.
 */
class ContentPanel extends Composite {
    private final FieldNameEditor nameEditor;

    ContentPanel(Composite parent, int style, ExistingNames existingNames) {
        super(parent, style);
        setLayout(GridLayoutBuilder.compact().columns(2).build());
        setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        new Label(this, SWT.NONE).setText("Field name:");
        Composite nameArea = new Composite(this, SWT.NONE);
        nameArea.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        nameArea.setLayout(GridLayoutBuilder.compact().build());
        nameEditor = FieldNameEditor.create(nameArea, existingNames);
    }

    public FieldNameEditor getNameEditor() {
        return nameEditor;
    }

    public String getSelectedName() {
        return nameEditor.getNameText().getText();
    }

    public void setSelectedName(String name) {
        nameEditor.setName(name);
    }

    /**
     * Always a nested object, the only DatasetMode constant.
     */
    public DatasetMode getDatasetMode() {
        return DatasetMode.NESTED_OBJECT;
    }
}
