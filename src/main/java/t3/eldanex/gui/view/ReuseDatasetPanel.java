/*
 * Shows the reusable datasets in a single-selection table and, after it, a content panel that
 * checks entered names against the existing ones. Every selection change passes the chosen entry
 * straight to the caller's callback.
 */
package t3.eldanex.gui.view;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.model.DatasetRef;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Lists the datasets that can be reused; picking one reports it at once. The name goes in the
 * panel below the list.
 */
class ReuseDatasetPanel extends Composite {
    private final ContentPanel contentPanel;

    ReuseDatasetPanel(Composite parent, List units, Consumer<DatasetRef> onSelect, ExistingNames existingNames) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.compact().build());
        TableViewer viewer = new TableViewer(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new SourceLinkLabelProvider(this));
        viewer.setInput(units);
        // If the selection is cleared, getFirstElement returns null, so the callback can receive
        // null. The cast expects each element of units to be a DatasetRef.
        viewer.addSelectionChangedListener(e -> onSelect.accept((DatasetRef) viewer.getStructuredSelection().getFirstElement()));
        contentPanel = new ContentPanel(this, SWT.NONE, existingNames);
    }

    public ContentPanel getSelectedPanel() {
        return contentPanel;
    }
}
