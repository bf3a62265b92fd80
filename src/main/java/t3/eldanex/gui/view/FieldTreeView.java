/*
 * Tree view over a dataset model's structure, with name, source dataset and source column columns,
 * in-place editing, text drag and drop, a context menu and a remove shortcut. buildActions reads
 * the current tree selection and returns a fresh EnumMap of the edit actions that apply to it.
 * Each action is a lambda that calls actionHandler when it runs. The context menu and the remove
 * shortcut both read that map, so an action is offered only when its key is present.
 * setActionHandler must be called before any action runs. Static helpers turn model nodes into
 * icons, labels, tooltips, colours and child view nodes.
 */
package t3.eldanex.gui.view;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import eldanex.gui.CollectionItem;
import eldanex.gui.MenuUtils;
import app.utils.FieldSettings;
import app.utils.TypeFilter;
import utils.docsview.ImageCache;
import app.utils.document.FieldType;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.ViewerEditorSupport;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.DatasetNode;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.TreeNode;
import t3.utils.datasets.PlanIndex;
import t3.utils.model.display.ColorScheme;
import t3.utils.model.display.DisplayMode;
import t3.utils.model.display.HighlightScheme;
import t3.utils.keymap.ShortcutAction;
import t3.utils.shortcuts.ShortcutBindings;
import t3.utils.shortcuts.ShortcutUtils;
import t3.utils.widgets.SelectionUtils;
import t3.utils.widgets.TextFactory;

/** Main view for seeing and editing the structure of a dataset */
class FieldTreeView extends TreeOwner {

    private final TreeViewer treeViewer;
    FieldActionHandler actionHandler;
    RenameHandler renameHandler;
    FieldSettings settings = TypeFilter.defaultSettings();
    /**
     * Kept here and forwarded to the content provider by setDisplayMode.
     */
    private DisplayMode displayMode = DisplayMode.DEFAULT;

    FieldNode selectedNode;

    public FieldTreeView(Composite parent, int style) {
        super(parent, style);
        // The layout must be a TreeColumnLayout before the columns are added, because each
        // setColumnData call below casts getLayout() to that type.
        setLayout(new TreeColumnLayout());

        Tree tree = (Tree) TextFactory.treeFactory.createTree(this);
        treeViewer = new TreeViewer(tree);
        // Hash lookup finds tree items by the elements' equals and hashCode, which is how refresh
        // can reselect a node it remembered.
        treeViewer.setUseHashlookup(true);

        // All three columns have weight 1, so they share the width equally; for example, a 600
        // pixel tree gives each column 200 pixels.
        TreeViewerColumn colName = new TreeViewerColumn(treeViewer, SWT.NONE);
        ((TreeColumnLayout) this.getLayout()).setColumnData(colName.getColumn(), new ColumnWeightData(1));
        colName.getColumn().setText("Field name");
        colName.setLabelProvider(new ReferenceIndex(this));

        TreeViewerColumn colDataset = new TreeViewerColumn(treeViewer, SWT.NONE);
        ((TreeColumnLayout) this.getLayout()).setColumnData(colDataset.getColumn(), new ColumnWeightData(1));
        colDataset.getColumn().setText("Source dataset");
        colDataset.setLabelProvider(new TreeNodeLabelProvider(this));

        TreeViewerColumn colType = new TreeViewerColumn(treeViewer, SWT.NONE);
        ((TreeColumnLayout) this.getLayout()).setColumnData(colType.getColumn(), new ColumnWeightData(1));
        colType.getColumn().setText("Source column");
        colType.setLabelProvider(new NodeLabelProvider(this));

        // The name column gets its own editing support, while the dataset and column columns each
        // get their own EditDoubleClickListener.
        colName.setEditingSupport(new NameEditingSupport(this, treeViewer));
        Lists.newArrayList(colDataset, colType).forEach(c -> {
            c.setEditingSupport(new EditDoubleClickListener(this, treeViewer));
        });


        ColumnViewerEditorActivationStrategy activationStrategy =
                new ViewerEditorSupport(treeViewer);
        // TABBING_VERTICAL lets tab traversal move between rows, and TABBING_CYCLE_IN_ROW wraps
        // from the last cell of a row back to its first.
        int feature = ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW;
        TreeViewerEditor.create(treeViewer, activationStrategy, feature);

        // setDisplayMode casts the content provider back to TreeContentProvider, so it must stay
        // of that type.
        treeViewer.setContentProvider(new TreeContentProvider());
        treeViewer.getTree().setHeaderVisible(true);


        // Label provider tooltips are shown only after tooltip support is enabled on the viewer.
        ColumnViewerToolTipSupport.enableFor(treeViewer);

        // The menu belongs to the tree and gets a show listener; fillContextMenu clears a menu and
        // refills it from the current actions.
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        menu.addMenuListener(new MenuShowListener(this, menu));

        setupDragAndDrop();


        ShortcutBindings shortcuts = new ShortcutBindings();
        // buildActions puts in at most one of the two remove keys, so only one branch can run; if
        // the selection has no field nodes, the key press does nothing.
        shortcuts.forAction(ShortcutAction.GENERAL_REMOVE_ITEM).onPress(() -> {
            Map<EditAction, Runnable> actions = buildActions();
            if (actions.containsKey(EditAction.REMOVE_ONE_FIELD)) {
                actions.get(EditAction.REMOVE_ONE_FIELD).run();
            } else if (actions.containsKey(EditAction.REMOVE_MULTIPLE_FIELDS)) {
                actions.get(EditAction.REMOVE_MULTIPLE_FIELDS).run();
            }
        });

        ShortcutUtils.bind(treeViewer.getControl(), shortcuts);

    }


    /**
     * Both drag and drop use plain text transfer and allow only move operations; the source
     * listener and the drop listener are each given this view.
     */
    private void setupDragAndDrop() {
        Transfer[] types = new Transfer[]{TextTransfer.getInstance()};

        DragSourceListener sourceListener = new DragSourceListener(this);
        treeViewer.addDragSupport(DND.DROP_MOVE, types, sourceListener);

        treeViewer.addDropSupport(DND.DROP_MOVE, types, new FieldDropListener(this, treeViewer));
    }

    /**
     * Returns a context only when every selected node has the same one, judged by equals. For
     * example, three fields of one dataset give that dataset's context, while fields from two
     * datasets, or an empty selection, give null.
     */
    public DatasetContext getSelectedField() {
        List<DatasetContext> candidates = getSelectedNodes().stream()
                .map(ViewNode::getContext).distinct().collect(Collectors.toList());
        if (candidates.size() == 1) {
            return candidates.get(0);
        } else {
            return null;
        }
    }

    /**
     * Groups the entries with separators: relationship, then add or set content, then edit and
     * rename, then clear and remove. The move up and move down actions get no entry here.
     */
    final void fillContextMenu(Menu menu) {
        Map<EditAction, Runnable> ops = buildActions();

        CollectionItem contextMenu = new CollectionItem();

        if (ops.containsKey(EditAction.ADD_ONE_TO_ONE)) {
            contextMenu.add("Add &one-to-one relationship",
                    ops.get(EditAction.ADD_ONE_TO_ONE));
        }
        contextMenu.addSeparator();

        if (ops.containsKey(EditAction.ADD_FINAL_FIELD)) {
            contextMenu.add("Add &field", ops.get(EditAction.ADD_FINAL_FIELD));
        }

        if (ops.containsKey(EditAction.ADD_ARRAY_FIELD)) {
            contextMenu.add("Add &array field", ops.get(EditAction.ADD_ARRAY_FIELD));
        }

        if (ops.containsKey(EditAction.ADD_OBJECT_FIELD)) {
            contextMenu.add("Add &object field", ops.get(EditAction.ADD_OBJECT_FIELD));
        }

        if (ops.containsKey(EditAction.SET_OBJECT_AS_CONTENT_OF_ARRAY)) {
            contextMenu.add("Add object as content of the array", ops.get(EditAction.SET_OBJECT_AS_CONTENT_OF_ARRAY));
        }

        if (ops.containsKey(EditAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY)) {
            contextMenu.add("Add final value as content of the array", ops.get(EditAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY));
        }

        if (ops.containsKey(EditAction.SET_ARRAY_AS_CONTENT_OF_ARRAY)) {
            contextMenu.add("Add sub-array as content of the array", ops.get(EditAction.SET_ARRAY_AS_CONTENT_OF_ARRAY));
        }
        contextMenu.addSeparator();


        // When both edit and rename apply, the single combined entry runs EDIT only.
        if (ops.containsKey(EditAction.EDIT) && ops.containsKey(EditAction.RENAME)) {
            contextMenu.add("&Edit / Rename", ops.get(EditAction.EDIT));
        } else if (ops.containsKey(EditAction.EDIT)) {
            contextMenu.add("&Edit", ops.get(EditAction.EDIT));
        } else if (ops.containsKey(EditAction.RENAME)) {
            contextMenu.add("R&ename", ops.get(EditAction.RENAME));
        }
        contextMenu.addSeparator();

        if (ops.containsKey(EditAction.CLEAR_ARRAY)) {
            contextMenu.add("&Clear content", ops.get(EditAction.CLEAR_ARRAY));
        }

        if (ops.containsKey(EditAction.REMOVE_ONE_FIELD)) {
            // The accelerator shown is the remove shortcut's first binding, which runs the same
            // map entry.
            contextMenu.add("&Remove this field",
                    ShortcutAction.GENERAL_REMOVE_ITEM.getFirstAccelerator(),
                    ops.get(EditAction.REMOVE_ONE_FIELD));
        }

        if (ops.containsKey(EditAction.REMOVE_MULTIPLE_FIELDS)) {
            contextMenu.add("&Remove selected fields",
                    ShortcutAction.GENERAL_REMOVE_ITEM.getFirstAccelerator(),
                    ops.get(EditAction.REMOVE_MULTIPLE_FIELDS));
        }

        // The old items are cleared first so that showing the menu again does not add a second set
        // of entries.
        MenuUtils.clear(menu);
        MenuUtils.fill(menu, contextMenu);
    }

    /**
     * Builds the map again on every call from the current selection and a PlanIndex of the current
     * input. A later put for the same key replaces the earlier action.
     */
    public Map<EditAction, Runnable> buildActions() {
        DatasetModel model1 = (DatasetModel) treeViewer.getInput();
        PlanIndex index = new PlanIndex(model1);

        final Map<EditAction, Runnable> ops = new EnumMap<EditAction, Runnable>(EditAction.class);
        DatasetNode datasetNode = findRelation();
        if (datasetNode != null) {
            ops.put(EditAction.ADD_ONE_TO_ONE, () -> actionHandler.addOneToOne(datasetNode));
        }

        ContentNode objectContent = findObjectField(index);
        // The three add actions all target the same content node found by findObjectField.
        if (objectContent != null) {
            ops.put(EditAction.ADD_FINAL_FIELD, () -> actionHandler.addFinalField(objectContent));
            ops.put(EditAction.ADD_ARRAY_FIELD, () -> actionHandler.addArrayField(objectContent));
            ops.put(EditAction.ADD_OBJECT_FIELD, () -> actionHandler.addObjectField(objectContent));
        }

        // This local variable hides the field of the same name, and the lambdas below use the
        // local one.
        FieldNode selectedNode = getSelectedNode();
        if (selectedNode != null) {
            ContentNode content = selectedNode.content;

            if (selectedNode.node instanceof ColumnNode) {
                // EDIT is offered only for fields that wrap a column, while RENAME is offered for
                // any single selected field.
                ops.put(EditAction.EDIT, () -> actionHandler.edit(content, selectedNode.key));
            }

            // Opens the in-place editor on column 0, the field name column.
            ops.put(EditAction.RENAME, () -> treeViewer.editElement(selectedNode, 0));
        }

        JoinNode joinNode = findArrayValue();
        if (joinNode != null) {
            // An array without content offers the three ways to set its content; an array that has
            // content offers only clearing it.
            if (joinNode.getChild() == null) {
                ops.put(EditAction.SET_OBJECT_AS_CONTENT_OF_ARRAY,
                        () -> actionHandler.setObjectAsContent(joinNode));
                ops.put(EditAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY,
                        () -> actionHandler.setFinalValueAsContent(joinNode));
                ops.put(EditAction.SET_ARRAY_AS_CONTENT_OF_ARRAY,
                        () -> actionHandler.setArrayAsContent(joinNode));
            } else {
                ops.put(EditAction.CLEAR_ARRAY, () -> actionHandler.clearArray(joinNode));
            }
        }

        ViewNode selection = getSingleSelection();
        // A value row that wraps a column gets the single-argument edit overload.
        if (selection instanceof ValueNode) {
            TreeNode value = ((ValueNode) selection).node;

            if (value instanceof ColumnNode) {
                ops.put(EditAction.EDIT, () -> actionHandler.edit((ColumnNode) value));
            }
        }

        if (selection instanceof FieldNode) {
            FieldNode fieldNode = ((FieldNode) selection);
            ContentNode contentNode = index.getParent(fieldNode.node);

            // Moving needs the parent content, so a field whose parent the index cannot find is
            // not movable.
            if (contentNode != null) {
                ops.put(EditAction.MOVE_FIELD_UP,
                        () -> actionHandler.moveFieldUp(contentNode, fieldNode.key));
                ops.put(EditAction.MOVE_FIELD_DOWN,
                        () -> actionHandler.moveFieldDown(contentNode, fieldNode.key));
            }
        }

        List<Pair<ContentNode, String>> removablePairs = getSelectedRemovable();
        if (!removablePairs.isEmpty()) {
            // Both keys run removeFields on the whole list. For example, selecting three fields
            // gives REMOVE_MULTIPLE_FIELDS with three (content, key) pairs.
            if (removablePairs.size() == 1) {
                ops.put(EditAction.REMOVE_ONE_FIELD,
                        () -> actionHandler.removeFields(removablePairs));
            } else {
                ops.put(EditAction.REMOVE_MULTIPLE_FIELDS,
                        () -> actionHandler.removeFields(removablePairs));
            }
        }
        return ops;
    }


    /**
     * Gets the content node to which fields can be added, based on the selected node in the tree
     *
     * @param index index used to look up the parent content of a field
     * @return the content node to which one can add fields
     */
    private ContentNode findObjectField(PlanIndex index) {
        // Checked in order: a dataset root gives its content, and a field that is itself an object
        // gives that object.
        ViewNode selectedNode = getSingleSelection();
        if (selectedNode instanceof DatasetRootNode) {
            return ((DatasetRootNode) selectedNode).dataset.getContent();
        }
        if (selectedNode instanceof FieldNode) {
            TreeNode node = ((FieldNode) selectedNode).node;
            if (node instanceof ContentNode) {
                return (ContentNode) node;
            }
        }


        // Next, an array whose content is an object gives that object.
        JoinNode joinNode = findArrayValue();
        if (joinNode != null && joinNode.getChild() instanceof ContentNode) {
            return (ContentNode) joinNode.getChild();
        }

        // Last, any other field gives its parent object, so a new field is added beside it. For
        // example, selecting a column field inside an object adds to that object.
        if (selectedNode instanceof FieldNode) {
            ContentNode content = index.getParent(((FieldNode) selectedNode).node);
            if (content != null) {
                return content;
            }
        }
        return null;
    }

    /**
     * Returns the single selected node when it is a field, otherwise null.
     */
    FieldNode getSelectedNode() {
        ViewNode selectedNode = getSingleSelection();
        if (selectedNode instanceof FieldNode) {
            return (FieldNode) selectedNode;
        }
        return null;
    }

    /**
     * Resolves a single selection to a dataset node, whether it is a dataset root or a field or
     * value row that wraps one.
     */
    private DatasetNode findRelation() {
        ViewNode selectedNode = getSingleSelection();
        if (selectedNode == null) {
            return null;
        }
        if (selectedNode instanceof DatasetRootNode) {
            return ((DatasetRootNode) selectedNode).dataset;
        }
        if (selectedNode instanceof FieldNode) {
            TreeNode node = ((FieldNode) selectedNode).node;
            if (node instanceof DatasetNode) {
                return (DatasetNode) node;
            }
        }
        if (selectedNode instanceof ValueNode) {
            TreeNode node = ((ValueNode) selectedNode).node;
            if (node instanceof DatasetNode) {
                return (DatasetNode) node;
            }
        }
        return null;
    }


    /**
     * Resolves a single selection to an array node. It tries the node itself first, and then, for
     * the empty and object placeholder rows under an array, the parent row.
     */
    private JoinNode findArrayValue() {
        ViewNode selectedNode = getSingleSelection();

        if (selectedNode == null) {
            return null;
        }

        JoinNode res = findArrayField(selectedNode);
        if (res != null) {
            return res;
        }

        if (selectedNode instanceof EmptyNode) {
            res = findArrayField(selectedNode.getParentNode());
            if (res != null) {
                return res;
            }
        }

        if (selectedNode instanceof ObjectNode) {
            res = findArrayField(selectedNode.getParentNode());
            if (res != null) {
                return res;
            }
        }

        if (selectedNode instanceof ValueNode) {
            TreeNode node = ((ValueNode) selectedNode).node;
            if (node instanceof JoinNode) {
                return (JoinNode) node;
            }
        }

        return null;
    }

    /**
     * Returns the join node wrapped by a field or value row, or null for any other row.
     */
    private JoinNode findArrayField(ViewNode selectedNode) {
        if (selectedNode instanceof FieldNode) {
            TreeNode node = ((FieldNode) selectedNode).node;
            if (node instanceof JoinNode) {
                return (JoinNode) node;
            }
        }

        if (selectedNode instanceof ValueNode && ((ValueNode) selectedNode).node instanceof JoinNode) {
            return (JoinNode) ((ValueNode) selectedNode).node;
        }
        return null;
    }

    /**
     * Null when nothing or more than one node is selected.
     */
    final ViewNode getSingleSelection() {
        List<ViewNode> selectedNodes = getSelectedNodes();
        return selectedNodes.size() == 1 ? selectedNodes.get(0) : null;
    }

    /**
     * Takes every selected field node, across a multiple selection, as a (parent content, key)
     * pair; other node types are ignored.
     */
    private List<Pair<ContentNode, String>> getSelectedRemovable() {
        return TypeFilter.ofType(getSelectedNodes(), FieldNode.class).stream()
                .map(n -> new Pair<>(n.content, n.key)).collect(Collectors.toList());
    }

    public void setInput(DatasetModel model) {
        treeViewer.setInput(model);
        // Expanding after setting the input shows the whole structure at once.
        treeViewer.expandAll();
    }

    /**
     * Remembers the first selected node before refreshing. If the refresh empties the selection,
     * only that node is reselected; for example, selecting two fields and then refreshing can
     * leave just the first one selected.
     */
    public void refresh() {
        ViewNode node = null;

        boolean wasNotEmpty = !treeViewer.getStructuredSelection().isEmpty();
        try {
            // A selected element that is not a ViewNode is logged and treated as no node to
            // restore.
            node = (ViewNode) SelectionUtils.firstSelected(treeViewer);
        } catch (ClassCastException e) {
            Logger.error(e);
        }
        treeViewer.refresh();
        treeViewer.expandAll();
        // restore the previous selection if the refresh dropped it
        boolean isEmpty = treeViewer.getStructuredSelection().isEmpty();
        if (isEmpty && wasNotEmpty && node != null) {
            treeViewer.setSelection(new StructuredSelection(node));
        }
    }


    public void setActionHandler(FieldActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setRenameHandler(RenameHandler renameHandler) {
        this.renameHandler = renameHandler;
    }

    public void addSelectionListener(Runnable runnable) {
        // The selection event is dropped, and the runnable is called without it on every change.
        treeViewer.addSelectionChangedListener(x -> runnable.run());
    }

    public void setSettings(FieldSettings settings) {
        this.settings = settings;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        ((TreeContentProvider) treeViewer.getContentProvider()).setDisplayMode(displayMode);
    }

    /**
     * Copies the selection and casts each element, so a selected element that is not a ViewNode
     * throws ClassCastException.
     */
    private List<ViewNode> getSelectedNodes() {
        List sampleList = new ArrayList(treeViewer.getStructuredSelection().toList());
        return (List<ViewNode>) sampleList.stream()
                .map(ViewNode.class::cast)
                .collect(Collectors.toList());
    }


    /**
     * Looks only at top-level tree items; if none of them is a dataset root, the selection is left
     * unchanged.
     */
    public void selectFirstObject() {
        List<TreeItem> items = new ArrayList<>(Arrays.asList(treeViewer.getTree().getItems()));
        Optional<DatasetRootNode> first = items.stream()
                .map(Widget::getData).filter(DatasetRootNode.class::isInstance)
                .map(DatasetRootNode.class::cast)
                .findFirst();

        if (first.isPresent()) {
            treeViewer.setSelection(new StructuredSelection(first.get()));
        }
    }

    /**
     * Column nodes get the icon for their field type, join nodes the array icon and content nodes
     * the object icon. The checks run in this order and the first match wins; any other node has
     * no image.
     */
    static Image imageFor(TreeNode n) {
        if (n instanceof ColumnNode) {
            return ImageCache.get(((ColumnNode) n).getFieldType());
        }
        if (n instanceof JoinNode) {
            return ImageCache.get(FieldType.ARRAY);
        }
        if (n instanceof ContentNode) {
            return ImageCache.get(FieldType.OBJECT);
        }
        return null;
    }

    /**
     * A dataset is labelled with its source name, plus the number of joins when there are any; for
     * example, a source named orders with two joins gives "orders + 2". Nodes that are neither
     * columns nor datasets get an empty label.
     */
    static String labelFor(TreeNode n) {
        if (n instanceof ColumnNode) {
            return ((ColumnNode) n).getColumnName();
        }
        if (n instanceof DatasetNode) {
            DatasetContext context = ((DatasetNode) n).getContext();
            String name = context.getSource().getName();
            int joins = context.getJoins().size();
            if (joins > 0) {
                name += " + " + joins;
            }
            return name;
        }
        if (n instanceof ContentNode) {
            return "";
        }
        return "";
    }

    /**
     * Lists the source name and then each joined dataset's name, separated by commas, such as
     * "orders, customers"; a dataset without joins, or any other node, gets no tooltip.
     */
    static String tooltipFor(TreeNode n) {
        if (n instanceof DatasetNode) {
            DatasetContext context = ((DatasetNode) n).getContext();
            if (context.getJoins().isEmpty()) {
                return null;
            }
            List<String> list = new ArrayList<>();
            list.add(context.getSource().getName());
            for (DatasetJoin join : context.getJoins()) {
                list.add(join.getDataset().getName());
            }
            return String.join(", ", list);
        }
        return null;
    }


    /**
     * Red is used when the colour scheme highlights the dataset's source or the column. Otherwise
     * datasets are blue, with an RGB blue in the dark theme, and everything else returns null for
     * the default colour. Display.getCurrent() is null off the UI thread, so this must be called
     * on it.
     */
    static Color colorFor(TreeNode n, ColorScheme colorizer) {
        boolean highlight = false;
        if (n instanceof DatasetNode) {
            highlight = colorizer.isSourceHighlighted(((DatasetNode) n).getContext().getSource());
        } else if (n instanceof ColumnNode) {
            highlight = colorizer.isColumnHighlighted(n);
        }
        if (highlight) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
        }

        if (n instanceof DatasetNode) {
            return ThemeUtils.ThemeSettings.isDarkTheme() ?
                    ThemeColors.rgb(0, 114, 225)
                    : Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
        }

        return null;
    }

    /**
     * Only column nodes can be highlighted; every other node gets null, which means the default
     * colour.
     */
    static Color highlightColorFor(TreeNode n, HighlightScheme highlighter) {
        boolean highlight = false;
        if (n instanceof ColumnNode) {
            highlight = highlighter.isHighlighted(n);
        }
        if (highlight) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
        }
        return null;
    }


    static String typeNameFor(TreeNode n) {
        if (n instanceof ColumnNode) {
            return ((ColumnNode) n).getFieldType().getDescription();
        }
        return "";
    }

    /**
     * A content node with entries gives one field row per entry, in entry order, and an empty one
     * gives a single object placeholder row. A column or join gives a single value row, a null
     * node gives an empty placeholder row, and anything else gives no children.
     */
    static List createChildren(ViewNode parent, TreeNode node) {
        if (node instanceof ContentNode) {
            ContentNode contentNode = (ContentNode) node;
            if (contentNode.getEntries().isEmpty()) {
                return Collections.singletonList(new ObjectNode(parent, contentNode));
            } else {
                return contentNode.getEntries().stream()
                        .map(e -> new FieldNode(parent, contentNode, e.getKey(), e.getValue()))
                        .collect(Collectors.toList());
            }
        } else if (node instanceof ColumnNode) {
            return Collections.singletonList(new ValueNode(parent, node));
        } else if (node instanceof JoinNode) {
            return Collections.singletonList(new ValueNode(parent, node));
        } else if (node == null) {
            return Collections.singletonList(new EmptyNode(parent));
        } else {
            return Collections.emptyList();
        }
    }
}
