/*
 * Feeds a TreeViewer with Row objects built on demand from the DatasetModel: the root, each
 * dataset join of a context, and each JoinNode found in that context's content. Rows are new
 * objects on every call, but they compare by the identity of their element and context, so the
 * viewer keeps expansion and selection across refreshes. A context menu is rebuilt each time it
 * opens and passes the chosen row to one of the handlers the owner registers. Every handler starts
 * as a no-op.
 */
package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.TreeNode;
import t3.utils.mapping.labels.DatasetLabelProvider;

/**
 * The datasets of a mapping: the root dataset, the datasets joined one-to-one to a dataset, and
 * the one-to-many relations that make arrays, nested as they are in the documents. The datasets a
 * selected field reads from are shown in bold.
 */
class DatasetTree extends Composite {
    /**
     * A row: the root context, a one-to-many relation, or a one-to-one join with its context.
     */
    private static final class Row {
        /**
         * The context the row belongs to. For the root row it is the root's own context; for joins
         * and relations it is the enclosing one.
         */
        final DatasetContext context;
        final Object element;

        Row(DatasetContext context, Object element) {
            this.context = context;
            this.element = element;
        }

        /**
         * A one-to-one row shows its joined dataset, a relation row the dataset of its own
         * context, and the root row its context's dataset.
         */
        Dataset getDataset() {
            if (element instanceof DatasetJoin) {
                return ((DatasetJoin) element).getDataset();
            } else if (element instanceof JoinNode) {
                return ((JoinNode) element).getContext().getDataset();
            }
            return context.getDataset();
        }

        @Override
        public boolean equals(Object other) {
            // Compared by identity rather than by equals of the wrapped objects, so two rows match
            // only when they wrap the very same node in the same context.
            return other instanceof Row && ((Row) other).element == element && ((Row) other).context == context;
        }

        @Override
        public int hashCode() {
            // Uses only the element, which stays consistent with equals because equal rows share
            // it.
            return System.identityHashCode(element);
        }
    }

    private final TreeViewer viewer;
    /**
     * Read by children for the root row's content, so it must be set before the viewer gets its
     * input.
     */
    private DatasetModel configuration;
    private DatasetLabelProvider labelProvider = Dataset::getName;
    /**
     * Name of the dataset shown in bold, or null.
     */
    private String highlighted;
    private BiConsumer<DatasetContext, DatasetJoin> editJoinedDatasetHandler = (ref, joined) -> {
    };
    private Consumer<DatasetContext> changeRootHandler = ref -> {
    };
    private Consumer<JoinNode> editRelationHandler = relation -> {
    };
    private Runnable cleanupHandler = () -> {
    };
    private BiConsumer<String, String> renameHandler = (oldName, newName) -> {
    };

    DatasetTree(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                DatasetModel model = (DatasetModel) input;
                // A single top row for the model's root.
                return new Object[]{new Row(model.getRoot().getContext(), model.getRoot())};
            }

            @Override
            public Object[] getChildren(Object element) {
                return children((Row) element).toArray();
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return !children((Row) element).isEmpty();
            }
        });
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Row row = (Row) element;
                // The row's kind comes from its element type: DatasetJoin, JoinNode, or otherwise
                // the root.
                String kind = row.element instanceof DatasetJoin ? "One-to-one: " : row.element instanceof JoinNode ? "One-to-many: " : "Root: ";
                return kind + labelProvider.labelFor(row.getDataset());
            }

            @Override
            public Font getFont(Object element) {
                // Matches by dataset name, so every row of a dataset with that name is bold. Null
                // means the viewer's normal font.
                boolean bold = highlighted != null && highlighted.equals(((Row) element).getDataset().getName());
                return bold ? JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT) : null;
            }
        });
        Menu menu = new Menu(viewer.getTree());
        viewer.getTree().setMenu(menu);
        // The menu items depend on the selection at the moment the menu opens, so they are rebuilt
        // on SWT.Show.
        menu.addListener(SWT.Show, e -> fillMenu(menu));
    }

    private List<Row> children(Row row) {
        List<Row> children = new ArrayList<>();
        // One-to-one rows are leaves.
        if (row.element instanceof DatasetJoin) {
            return children;
        }
        // A relation row lists what is inside the relation, using its own context. The root row
        // uses its row context.
        DatasetContext context = row.element instanceof JoinNode ? ((JoinNode) row.element).getContext() : row.context;
        for (DatasetJoin join : context.getJoins()) {
            children.add(new Row(context, join));
        }
        // For the root, the content is the model's root content, so setConfiguration must have
        // stored the model first.
        TreeNode content = row.element instanceof JoinNode ? ((JoinNode) row.element).getChild() : configuration.getRootContent();
        collectRelations(content, context, children);
        return children;
    }

    private static void collectRelations(TreeNode node, DatasetContext context, List<Row> rows) {
        // Stops at a JoinNode, so relations nested inside another relation show under that
        // relation's row, not here. Nodes that are neither kind are skipped.
        if (node instanceof JoinNode) {
            rows.add(new Row(context, node));
        } else if (node instanceof ContentNode) {
            for (Pair<String, TreeNode> entry : ((ContentNode) node).getEntries()) {
                collectRelations(entry.getValue(), context, rows);
            }
        }
    }

    private void fillMenu(Menu menu) {
        // Old items are disposed so each opening starts from an empty menu.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        Row row = (Row) viewer.getStructuredSelection().getFirstElement();
        // With nothing selected, only the cleanup item is offered.
        if (row != null) {
            if (row.element instanceof DatasetJoin) {
                addMenuItem(menu, "Edit dataset...", () -> editJoinedDatasetHandler.accept(row.context, (DatasetJoin) row.element));
            } else if (row.element instanceof JoinNode) {
                addMenuItem(menu, "Edit relationship...", () -> editRelationHandler.accept((JoinNode) row.element));
            } else {
                addMenuItem(menu, "Change root dataset...", () -> changeRootHandler.accept(row.context));
            }
            addMenuItem(menu, "Rename...", () -> rename(row.getDataset()));
        }
        addMenuItem(menu, "Clean up unused datasets", cleanupHandler);
    }

    private static void addMenuItem(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    private void rename(Dataset dataset) {
        // The null validator lets any text through. Cancel leaves the name alone and calls no
        // handler.
        InputDialog dialog = new InputDialog(getShell(), "Rename dataset", "New name of the dataset:", dataset.getName(), null);
        if (dialog.open() == InputDialog.OK) {
            renameHandler.accept(dataset.getName(), dialog.getValue());
        }
    }

    public void setLabelProvider(DatasetLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    public void setConfiguration(DatasetModel configuration) {
        // Stored before setInput because the content provider reads it while building the root's
        // children.
        this.configuration = configuration;
        viewer.setInput(configuration);
        viewer.expandAll();
    }

    public void setEditJoinedDatasetHandler(BiConsumer<DatasetContext, DatasetJoin> handler) {
        this.editJoinedDatasetHandler = handler;
    }

    public void setChangeRootHandler(Consumer<DatasetContext> handler) {
        this.changeRootHandler = handler;
    }

    public void setEditRelationHandler(Consumer<JoinNode> handler) {
        this.editRelationHandler = handler;
    }

    public void setCleanupHandler(Runnable handler) {
        this.cleanupHandler = handler;
    }

    public void setRenameHandler(BiConsumer<String, String> handler) {
        this.renameHandler = handler;
    }

    /**
     * Shows in bold the dataset the selected field reads; nothing is bold for other nodes.
     */
    public void highlight(FieldNode field) {
        // Only a ColumnNode carries a dataset name. Any other node, or null, clears the bold.
        highlighted = field != null && field.node instanceof ColumnNode ? ((ColumnNode) field.node).getColumnRef().getDatasetName() : null;
        viewer.refresh();
    }

    public void refresh() {
        viewer.refresh();
        // Expands again so that rows added since the last refresh are shown open.
        viewer.expandAll();
    }
}
