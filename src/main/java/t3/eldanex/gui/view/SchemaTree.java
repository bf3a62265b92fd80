package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.TreeNode;
import t3.utils.mapping.labels.DatasetLabelProvider;

/**
 * The documents a mapping makes, as a tree: the root object, its fields, objects and arrays. Each
 * row names the field and where its value comes from; the actions offered depend on the selected
 * row.
 */
class SchemaTree extends Composite {
    /**
     * Renames a field of an object: the object, the old and the new name.
     */
    @FunctionalInterface
    interface RenameHandler {
        void rename(TreeNode parent, Object oldValue, Object newValue);
    }

    /**
     * A row: a node with the field name it has in its parent object (null for the root object and
     * for the content of an array).
     */
    static final class Item {
        final TreeNode parent;
        final String name;
        final TreeNode node;

        Item(TreeNode parent, String name, TreeNode node) {
            this.parent = parent;
            this.name = name;
            this.node = node;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Item)) {
                return false;
            }
            Item item = (Item) other;
            return item.parent == parent && item.node == node && (name == null ? item.name == null : name.equals(item.name));
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(node);
        }
    }

    private final TreeViewer viewer;
    private DatasetModel configuration;
    private DatasetLabelProvider labelProvider = Dataset::getName;
    private SchemaActionHandler actionHandler;
    private RenameHandler renameHandler;

    SchemaTree(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTree().setHeaderVisible(true);
        TreeViewerColumn field = new TreeViewerColumn(viewer, SWT.NONE);
        field.getColumn().setText("Field");
        field.getColumn().setWidth(200);
        field.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Item item = (Item) element;
                if (item.name != null) {
                    return item.name;
                }
                return item.parent == null ? "(document)" : "(array element)";
            }
        });
        TreeViewerColumn source = new TreeViewerColumn(viewer, SWT.NONE);
        source.getColumn().setText("Value");
        source.getColumn().setWidth(300);
        source.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return describe(((Item) element).node);
            }
        });
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return new Object[]{new Item(null, null, ((DatasetModel) input).getRootContent())};
            }

            @Override
            public Object[] getChildren(Object element) {
                return children((Item) element).toArray();
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return !children((Item) element).isEmpty();
            }
        });
    }

    private static List<Item> children(Item item) {
        List<Item> children = new ArrayList<>();
        if (item.node instanceof ContentNode) {
            for (Pair<String, TreeNode> entry : ((ContentNode) item.node).getEntries()) {
                children.add(new Item(item.node, entry.getKey(), entry.getValue()));
            }
        } else if (item.node instanceof JoinNode && ((JoinNode) item.node).getChild() != null) {
            children.add(new Item(item.node, null, ((JoinNode) item.node).getChild()));
        }
        return children;
    }

    private String describe(TreeNode node) {
        if (node instanceof ColumnNode) {
            ColumnNode column = (ColumnNode) node;
            return datasetLabel(column.getColumnRef().getDatasetName()) + "." + column.getColumnName() + " (" + column.getFieldType() + ")";
        } else if (node instanceof JoinNode) {
            return "Array of " + labelProvider.labelFor(((JoinNode) node).getContext().getDataset()) + " rows";
        } else if (node instanceof ContentNode) {
            return "Object";
        }
        return "";
    }

    private String datasetLabel(String name) {
        for (Dataset dataset : configuration.getAllDatasets()) {
            if (dataset.getName().equals(name)) {
                return labelProvider.labelFor(dataset);
            }
        }
        return name;
    }

    public void setLabelProvider(DatasetLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    public void setConfiguration(DatasetModel configuration) {
        this.configuration = configuration;
        viewer.setInput(configuration);
    }

    public void setActionHandler(SchemaActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setRenameHandler(RenameHandler renameHandler) {
        this.renameHandler = renameHandler;
    }

    public void addSelectionChangedListener(Runnable listener) {
        viewer.addSelectionChangedListener(event -> listener.run());
    }

    Item getSelectedItem() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        return (Item) selection.getFirstElement();
    }

    public TreeNode getSelectedNode() {
        Item item = getSelectedItem();
        return item == null ? null : item.node;
    }

    /**
     * Shows the row's children, e.g. after a field was added to it.
     */
    void expand(Item item) {
        viewer.setExpandedState(item, true);
    }

    /**
     * The actions that apply to the selected row.
     */
    public Map<EditAction, Runnable> getAvailableActions() {
        Item item = getSelectedItem();
        return item == null || actionHandler == null ? Collections.emptyMap() : actionHandler.actionsFor(item);
    }

    public Map<EditAction, Runnable> getActions() {
        return getAvailableActions();
    }

    void rename(Item item, String newName) {
        renameHandler.rename(item.parent, item.name, newName);
    }

    public void expandAll() {
        viewer.expandAll();
    }

    public void refresh() {
        viewer.refresh();
    }
}
