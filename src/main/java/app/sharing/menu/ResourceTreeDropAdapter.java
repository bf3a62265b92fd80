/*
 * Handles drops in a resource tree and moves or copies the dragged nodes into groups backed by a
 * connection store, a bookmark store or a tree registry. validateDrop checks the selection against
 * the hovered node and fills pendingPairs and excludedNodes. determineTarget and locateDrop settle
 * the target field and dropLocation. performDrop then parses the dragged ids, shows a MoveDialog
 * with the pending pairs, keeps its id remap and name overrides in fields, and sends the ids to
 * moveNodes, moveSelection or dropOnLinkedItem. All of these read the fields left by the earlier
 * drag callbacks, so the drop only works after the target and validation steps have run.
 */
package app.sharing.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TreeItem;

import t3.app.NodeSettings;
import t3.sharing.QuickShareInvite;
import t3.app.ResourceNode;
import t3.app.ResourceWrapper;
import t3.app.sharing.MoveDialog;
import t3.app.sharing.ResourceItem;
import t3.eldanex.gui.bookmarks.BookmarkContentProvider;
import t3.eldanex.gui.bookmarks.QueryTreeContentProvider;
import t3.eldanex.gui.model.BookmarkGroupItem;
import t3.eldanex.gui.model.BookmarkItem;
import t3.eldanex.gui.model.ResourceHelper;
import t3.veltavio.SqlConnection;
import t3.tree.TreeEntry;
import t3.tree.TreeRegistry;
import app.utils.FeatureFlags;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionContentProvider;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.connman.TreeStore;
import t3.utils.widgets.DisplayDpi;

class ResourceTreeDropAdapter extends ViewerDropAdapter {

    /**
     * View that owns the tree; supplies the viewer, the drag prefix, node labels and selection
     * syncing.
     */
    final ProfilerView owner;

    /**
     * Pairs of an existing destination child and the dragged node that matches it, built in
     * validateDrop and handed to the MoveDialog.
     */
    private final List pendingPairs = new ArrayList<>();

    /**
     * Drop target as resolved by determineTarget; a folder is replaced by one of its groups.
     */
    private Object target = null;

    private DropLocation dropLocation;

    /**
     * Result of the MoveDialog: keys are dragged id strings, values are id strings that moves
     * resolve against, and unmapped ids keep their own value.
     */
    private Map idRemap;

    /**
     * New names chosen in the dialog, keyed by item id; applied only to renamable items.
     */
    private Map nameOverrides;

    /**
     * Selected nodes that have a selected ancestor; they travel with that ancestor and are dropped
     * from the id list.
     */
    private Set excludedNodes = new HashSet<>();

    /**
     * Set when a dragged id already sits under the destination parent, which turns the move into a
     * plain reorder.
     */
    private boolean bookmarkTouched = false;

    private boolean groupChanged = false;

    private boolean dragEntered = false;

    ResourceTreeDropAdapter(ProfilerView treeView, Viewer viewer) {
        super(viewer);
        this.owner = treeView;
    }

    @Override
    protected Object determineTarget(DropTargetEvent event) {
        target = super.determineTarget(event);
        // Runs after the target is set because locateDrop reads the target field to check its
        // expansion state.
        dropLocation = locateDrop(event);
        List selection = owner.treeViewer.getStructuredSelection().toList();
        if (target instanceof FolderNode) {
            FolderNode parent = (FolderNode) target;
            FolderNode effective = parent;
            if (dropLocation == DropLocation.BEFORE) {
                // Dropping before a top-level folder targets the folder listed above it.
                for (TreeItem item : owner.treeViewer.getTree().getItems()) {
                    Object data = item.getData();
                    if (data instanceof FolderNode) {
                        FolderNode folder = (FolderNode) data;
                        if (Objects.equals(folder, parent)) break;
                        effective = folder;
                    }
                }
            }
            // The group is chosen by the kind shared by the whole selection; an empty selection
            // matches the first test and picks the Mongo group, and a mixed selection leaves the
            // folder itself as target.
            if (selection.stream().allMatch(o -> o instanceof MongoGroupNode)) {
                target = effective.getMongoGroup();
            } else if (selection.stream().allMatch(o -> o instanceof SqlGroupNode)) {
                target = effective.getSqlGroup();
            } else if (selection.stream().allMatch(o -> o instanceof BookmarkNode)) {
                target = effective.getBookmarkGroup();
            } else if (selection.stream().allMatch(o -> o instanceof LinkedItemNode)) {
                target = effective.getLinkedGroup();
            }
            // Forced to ON so the nodes go into the chosen group rather than beside it.
            dropLocation = DropLocation.ON;
        } else if (target instanceof ServerNode) {
            ServerNode server = (ServerNode) target;
            // Server roots always take the drop inside them.
            dropLocation = DropLocation.ON;
        }
        return target;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        dragEntered = false;
        super.dragEnter(event);
        onDragFeedback(event);
    }

    @Override
    public void dragOperationChanged(DropTargetEvent event) {
        super.dragOperationChanged(event);
        onDragFeedback(event);
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        super.dragOver(event);
    }

    @Override
    public boolean performDrop(Object dragData) {
        // Drag data must be a string, and determineTarget must have left both a target and a
        // location.
        if (target == null || !(dragData instanceof String) || dropLocation == null) return false;
        // Copied into a mutable list that is passed to the dialog; emptiness is checked again once
        // the dialog closes.
        List ids = new ArrayList<>(parseDraggedIds(dragData.toString()));
        if (ids.isEmpty()) return false;
        MoveDialog dialog = new MoveDialog(owner.treeViewer.getTree().getShell(), ids, pendingPairs);
        // A dialog result of 1 ends the drop without changes, as does an id list left empty.
        if (dialog.open() == 1 || ids.isEmpty()) return false;
        // Stored in fields because the move helpers read the remap and overrides directly.
        idRemap = dialog.getIdRemap();
        nameOverrides = dialog.getNameOverrides();
        try {
            // Group and item targets go through dropIntoTarget, root nodes through dropOnNode; any
            // other target refuses the drop.
            if (target instanceof ProfilerColumnSet) {
                return dropIntoTarget(ids);
            } else if (target instanceof ServerNode) {
                return dropOnNode(ids);
            }
            return false;
        } finally {
            // Runs whatever the outcome, even when a move throws, so a scaled tree is redrawn
            // after every attempted drop.
            if (DisplayDpi.isScaled(owner.treeViewer.getTree())) owner.treeViewer.refresh();
        }
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Validation runs repeatedly while the pointer moves, so the pairs, exclusions and flags
        // from the previous hover are cleared first.
        resetState();
        pendingPairs.clear();
        groupChanged = false;
        if (target instanceof EditorSupportBase) {
            EditorSupportBase node = (EditorSupportBase) target;
            FolderNode folder = node.getFolder();
            // The enclosing folder must exist and be writable, otherwise no drop is allowed.
            if (folder == null || !folder.isWritable()) return false;
            // Computed once for the whole selection so each source below can be checked against
            // it.
            excludedNodes = collectAffectedNodes(owner.treeViewer.getStructuredSelection().toList());
            for (Object source : owner.treeViewer.getStructuredSelection().toList()) {
                if (source instanceof EditorSupportBase) {
                    EditorSupportBase src = (EditorSupportBase) source;
                    String id = owner.labelOf(src);
                    // A source without a label refuses the entire drop.
                    if (id == null) return false;
                    // A source must be of the same class as the target, unless the target is a
                    // server node that accepts it.
                    if (!node.getClass().equals(src.getClass()) && !(node instanceof ServerNode && ((ServerNode) node).accepts(src))) return false;
                    // A node cannot be dropped into its own subtree.
                    if (!Objects.equals(node, src) && hasAncestorWithId(node, id)) return false;
                    // Dropping on a group, or as its first child, puts sources inside it; every
                    // other case puts them beside the target under its parent.
                    EditorSupportBase parent = (dropLocation == DropLocation.ON || dropLocation == DropLocation.AS_FIRST_CHILD) && node.isGroup() ? node : node.getParent();
                    EditorSupportBase existing = findCompatibleChild(parent, src);
                    // A matching child already under the destination is queued with the source for
                    // the dialog, unless the source moves with a selected ancestor.
                    if (!excludedNodes.contains(src) && existing instanceof ProfilerColumnSet) pendingPairs.add(org.apache.commons.math3.util.Pair.create((ProfilerColumnSet) existing, (ProfilerColumnSet) src));
                    // With the shareable-tasks flag off, linked items may only go into shareable
                    // parents.
                    if (!FeatureFlags.SHAREABLE_TASKS.isEnabled() && src instanceof LinkedItemNode && !parent.isShareable()) return false;
                    if (!src.getSource().equals(parent.getSource())) groupChanged = true;
                } else return false;
            }
            return true;
        }
        return false;
    }

    private void resetState() {
        pendingPairs.clear();
        excludedNodes.clear();
        bookmarkTouched = false;
    }

    private void onDragFeedback(DropTargetEvent event) {
    }

    /**
     * Any operation other than DROP_COPY is handled as a move.
     */
    private boolean isCopyOperation() {
        return getCurrentOperation() == DND.DROP_COPY;
    }

    private boolean dropIntoTarget(List ids) {
        if (target instanceof MongoGroupNode) {
            MongoGroupNode group = (MongoGroupNode) target;
            return moveNodesToMongo(group, UUID.fromString(group.getIdString()), ids, dropLocation);
        } else if (target instanceof SqlGroupNode) {
            SqlGroupNode group = (SqlGroupNode) target;
            return moveNodesToSql(group, UUID.fromString(group.getIdString()), ids, dropLocation);
        } else if (target instanceof BookmarkNode) {
            // A bookmark target is handled only when its item is a ResourceNode; any other item
            // falls through and returns false.
            ResourceItem bn = ((BookmarkNode) target).getItem();
            if (bn instanceof ResourceNode) {
                ResourceNode rn = (ResourceNode) bn;
                return moveSelection((BookmarkNode) target, rn, ids, dropLocation);
            }
        }
        if (target instanceof LinkedItemNode) {
            return dropOnLinkedItem((LinkedItemNode) target, ids, dropLocation);
        }
        return false;
    }

    private boolean dropOnNode(List ids) {
        if (target instanceof DpiUtil) {
            return dropIntoMongoGroup((DpiUtil) target, ids, dropLocation);
        } else if (target instanceof SqlRootNode) {
            return dropIntoSqlGroup((SqlRootNode) target, ids, dropLocation);
        } else if (target instanceof BookmarkRootNode) {
            return dropOnBookmark((BookmarkRootNode) target, ids, dropLocation);
        } else if (target instanceof ReadOnlyRootNode) {
            return dropOnReadOnlyRoot((ReadOnlyRootNode) target, ids, dropLocation);
        } else return false;
    }

    // Drag data is the view prefix followed by the dragged UUIDs, joined by underscores.
    private List parseDraggedIds(String dragData) {
        String[] tokens = dragData.split("_");
        // Example: with prefix "p", "p_u1_u2" gives [u1, u2]. A lone token or another view's
        // prefix gives an empty list, and a token that is not a UUID makes UUID.fromString throw.
        if (tokens.length <= 1) return Collections.emptyList();
        if (tokens[0].equals(owner.prefix)) {
            return Arrays.asList(tokens).subList(1, tokens.length).stream().map(UUID::fromString).toList();
        } else return Collections.emptyList();
    }

    private DropLocation locateDrop(DropTargetEvent event) {
        int location = determineLocation(event);
        // Maps the JFace location constants; any location other than before or after, none
        // included, counts as ON.
        if (location == LOCATION_BEFORE) {
            return DropLocation.BEFORE;
        } else if (location == LOCATION_AFTER) {
            // Dropping after an expanded node lands visually on its first child, so that case
            // becomes AS_FIRST_CHILD.
            if (owner.treeViewer.isExpandable(target) && owner.treeViewer.getExpandedState(target)) return DropLocation.AS_FIRST_CHILD; else return DropLocation.AFTER;
        } else return DropLocation.ON;
    }

    private List withoutExcluded(List candidates) {
        // Returns a new list even when nothing is excluded, so callers never change the caller's
        // ids.
        ArrayList filtered = new ArrayList<>(candidates);
        if (excludedNodes.isEmpty()) return filtered;
        // Only excluded column sets have ids to remove. Example: ids [a, b] with excluded column
        // set b gives [a].
        new HashSet<>(excludedNodes).forEach(excluded -> {
            if (excluded instanceof ProfilerColumnSet) filtered.remove(UUID.fromString(((ProfilerColumnSet) excluded).getIdString()));
        });
        return filtered;
    }

    private boolean moveNodes(EditorSupportBase folder, UUID resolvedTargetId, List ids, DropLocation location, TreeStore store, QuickShareInvite folderType) {
        List ids2 = withoutExcluded(ids);
        // Repository items indexed by id; Collectors.toMap throws on a duplicate id.
        Map repoMap = (Map) store.getRepository().listItems().stream().collect(Collectors.toMap(ResourceItem::getId, Function.identity()));
        ResourceNode targetResource = (ResourceNode) repoMap.get(resolvedTargetId);
        // Differs from resolvedTargetId when the drop lands beside the target rather than in it;
        // the parent folder is then used below.
        UUID resolvedTargetId2 = resolveTargetId(targetResource, location);
        Set selectedIds = new HashSet();
        // No-op by default, so selection is restored only when the content provider tracks it.
        Consumer restoreSelection = ignored -> {
        };
        var contentProvider = owner.treeViewer.getContentProvider();
        if (contentProvider instanceof ConnectionContentProvider) {
            var provider = (ConnectionContentProvider) contentProvider;
            selectedIds = new HashSet(provider.getSelectedIds());
            // Redraw is suspended so the tree repaints once after the whole selection is restored.
            restoreSelection = (Consumer<Set>) saved -> {
                owner.treeViewer.getTree().setRedraw(false);
                provider.restoreSelection(saved);
                owner.treeViewer.getTree().setRedraw(true);
            };
        }
        EditorSupportBase effectiveFolder = !Objects.equals(resolvedTargetId2, resolvedTargetId) ? folder.getParent() : folder;
        if (!bookmarkTouched && !effectiveFolder.getChildren().isEmpty()) {
            // True when any dragged id is already a connection child of the effective folder.
            bookmarkTouched = effectiveFolder.getChildren().stream().anyMatch(n -> n instanceof ConnectionNode && ids2.contains(UUID.fromString(((ConnectionNode) n).getIdString())));
        }
        List movedResources = (List) ids2.stream().map(repoMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        // Moving within the same parent only reorders the tree.
        if (bookmarkTouched && !isCopyOperation()) {
            // A copy never takes this shortcut, even when the items already sit here.
            boolean result = moveCollection(folder, targetResource, movedResources, location, folderType);
            restoreSelection.accept(selectedIds);
            return result;
        }
        // Items the dialog mapped onto, resolved from the remap values.
        List destinationItems = idRemap.values().stream().map(s -> UUID.fromString((String) s)).map(repoMap::get).map(ResourceNode::toConnectionInfo).map(it -> (ConnectionInfo) it).toList();
        List movedNodes = ids2.stream().map(repoMap::get).map(ResourceNode::toConnectionInfo).filter(Objects::nonNull).map(r -> (ConnectionInfo) r.toBookmarkItem()).toList();
        HashMap nodeTargetMap = new HashMap();
        List skippedItems = new ArrayList();
        HashMap columnSetMappings = new HashMap();
        // Applies renames, then pairs each node with a pending pair whose existing item is a remap
        // target and whose source is this node.
        movedNodes.forEach((Consumer<ConnectionInfo>) node -> {
            if (nameOverrides.containsKey(node.getId()) && node.isRenamable()) node.rename((String) nameOverrides.get(node.getId()));
            if (idRemap.isEmpty()) return;
            pendingPairs.forEach((Consumer<Pair>) pair -> {
                if ((idRemap.containsValue(((ProfilerColumnSet) pair.getFirst()).getIdString()) && ((ProfilerColumnSet) pair.getSecond()).getIdString().equals(node.getIdString())) ) {
                    // A matched group is merged: its children are retargeted to the existing group
                    // and the group itself is skipped. A matched leaf instead records a
                    // source-to-existing id mapping for the store.
                    if (node.isGroup()) {
                        List targets = store.getRepository().childrenOf(node, false);
                        new ArrayList(targets).stream().filter(Predicate.not(ConnectionInfo::isGroup)).toList().forEach(ta -> nodeTargetMap.put(ta, UUID.fromString(((ProfilerColumnSet) pair.getFirst()).getIdString())));
                        new ArrayList<ConnectionInfo>(targets).stream().filter(ConnectionInfo::isGroup).toList().forEach(ta -> nodeTargetMap.put(ta, UUID.fromString(((ProfilerColumnSet) pair.getFirst()).getIdString())));
                        skippedItems.add(node);
                    } else {
                        columnSetMappings.put(UUID.fromString(((ProfilerColumnSet) pair.getSecond()).getIdString()), UUID.fromString(((ProfilerColumnSet) pair.getFirst()).getIdString()));
                    }
                }
            });
        });
        HashMap placementMap = new HashMap(nodeTargetMap);
        // Nodes without an explicit retarget go to the resolved target id, and merged groups are
        // taken out of the placement.
        movedNodes.forEach(node -> placementMap.putIfAbsent(node, resolvedTargetId2));
        skippedItems.forEach(placementMap::remove);
        // Nothing moves unless MoveChecker allows the remapped destinations and moved nodes.
        if (MoveChecker.canMove(store, destinationItems, movedNodes)) {
            Map madeMoves = new HashMap();
            new HashMap(placementMap).forEach((BiConsumer<? super ConnectionInfo, ? super UUID>) (item, id) -> {
                if (Objects.equals(resolvedTargetId2, id)) madeMoves.put(item, resolvedTargetId2);
                else madeMoves.put(item, id);
            });
            var provider = getCustomContentProvider();
            AtomicBoolean reduced = new AtomicBoolean(false);
            // The store applies the moves, reports through the callback, and the resulting
            // wrappers are reordered around the target.
            if (!madeMoves.isEmpty()) moveCollection(folder, targetResource, (Collection) store.applyMoves(resolvedTargetId2, madeMoves, (Consumer<Boolean>) reduced::set, columnSetMappings, isCopyOperation(), provider).stream().map(ResourceWrapper::toEntry).collect(Collectors.toList()), location, folderType);
            // Order is saved and the selection remapped only when the store's callback reported
            // true; otherwise the drop returns false.
            if (reduced.get()) {
                List affectedNodes = new ArrayList(destinationItems.stream().filter(Predicate.not(ConnectionInfo::isGroup)).toList());
                // On a move the merged groups are saved as well; a copy leaves them where they
                // were.
                if (!isCopyOperation()) affectedNodes.addAll(skippedItems);
                store.saveOrder(affectedNodes);
                if (provider != null) {
                    // New selection uses the remapped id of each dragged item, or its own id when
                    // the dialog did not remap it.
                    provider.setSelectedIds(ids.stream().map(id -> ((String) idRemap.getOrDefault(id.toString(), id.toString()))).map(s -> UUID.fromString((String) s)).toList());
                    restoreSelection.accept(new HashSet(provider.filterSelected(selectedIds.stream().map(id -> ((String) idRemap.getOrDefault(id, id))).toList())));
                }
                return true;
            } else return false;
        }
        return false;
    }

    private boolean moveNodesToMongo(EditorSupportBase folder, UUID connectionId, List ids, DropLocation location) {
        // Connection-manager store with the Mongo connection group type.
        return moveNodes(folder, connectionId, ids, location, ConnectionManager.getInstance(), QuickShareInvite.MONGODB_CONNECTION);
    }

    private boolean dropIntoMongoGroup(DpiUtil group, List ids, DropLocation location) {
        FolderNode folder = group.getFolder();
        // Resolves the folder's connection, whose id becomes the drop target id.
        Connection2 conn = (Connection2) ConnectionManager.getInstance().getRepository().lookup(folder);
        return moveNodesToMongo(folder, conn.getId(), ids, location);
    }

    private boolean moveNodesToSql(EditorSupportBase folder, UUID connectionId, List ids, DropLocation location) {
        // SQL connection store with the SQL connection group type.
        return moveNodes(folder, connectionId, ids, location, SqlConnectionHandler.getInstance(), QuickShareInvite.SQL_CONNECTION);
    }

    private boolean dropIntoSqlGroup(SqlRootNode group, List ids, DropLocation location) {
        FolderNode folder = group.getFolder();
        SqlConnection conn = (SqlConnection) SqlConnectionHandler.getInstance().getRepository().lookup(folder);
        return moveNodesToSql(folder, conn.getId(), ids, location);
    }

    private boolean hasSettings(EditorSupportBase node) {
        // True when the node's source carries node settings, which are then passed along with the
        // move.
        return node.getSource() instanceof SettingsNode;
    }

    private BookmarkContentProvider getCustomContentProvider() {
        var contentProvider = owner.treeViewer.getContentProvider();
        // Null unless the tree uses a bookmark content provider; callers check for null.
        return contentProvider instanceof BookmarkContentProvider ? (BookmarkContentProvider) contentProvider : null;
    }

    private Collection applyTreeMoves(Map nodesToTargets, UUID targetParentId, EditorSupportBase targetFolder, Map pendingColumnSets, boolean copy, AtomicBoolean copied, List selectionIds) {
        var contentProvider = getCustomContentProvider();
        if (contentProvider != null) {
            // The provider is told which ids are pending so it can record each move reported
            // through recordMove.
            contentProvider.resetPending();
            contentProvider.setPendingIds(nodesToTargets.keySet().stream().map(it -> ((BookmarkItem) it).getId().toString()).toList());
        }
        NodeSettings targetFolderSettings = hasSettings(targetFolder) ? ((SettingsNode) targetFolder.getSource()).getSettings() : null;
        // The parent id is passed only without a dialog remap; otherwise each item's target comes
        // from the map.
        ResourceHelper.moveItems(nodesToTargets, idRemap.isEmpty() ? targetParentId : null, targetFolderSettings, (BiConsumer<Pair, Pair>) (pair, movedResource) -> {
            if (contentProvider != null) contentProvider.recordMove(pair, movedResource);
        }, pendingColumnSets, copy, copied);
        owner.syncSelection(contentProvider, copy, selectionIds);
        // Without a provider the result is simply the moved keys as entries; with one it is what
        // the provider recorded.
        return contentProvider == null ? (Collection) nodesToTargets.keySet().stream().map(ResourceWrapper::toEntry).collect(Collectors.toSet()) : collectResultNodes(contentProvider);
    }

    private List collectResultNodes(BookmarkContentProvider contentProvider) {
        // Recorded results that no longer resolve to a node are dropped.
        return contentProvider.collectResults().stream().map(ResourceHelper::resolve).filter(Objects::nonNull).toList();
    }

    private Set collectAffectedNodes(List selectedNodes) {
        Set affected = new HashSet();
        Stack stack = new Stack();
        stack.addAll(selectedNodes);
        // Pops each selected node and keeps those with a selected ancestor. The scan ends when the
        // stack empties or when an element that is not an EditorSupportBase is popped.
        while (true) {
            if (!stack.isEmpty()) {
                Object node = stack.pop();
                if (node instanceof EditorSupportBase) {
                    EditorSupportBase n = (EditorSupportBase) node;
                    affected.addAll(collectAncestorsInList(n, selectedNodes, new HashSet<>()));
                    continue;
                }
            }
            return affected;
        }
    }

    // Collects the nodes whose ancestor is also part of the list.
    private Set collectAncestorsInList(EditorSupportBase node, List nodeList, Set ancestors) {
        EditorSupportBase current = node;
        // Stops at the first folder, so ancestors above it are never checked, though a selected
        // folder parent is still found.
        while (current != null && !(current instanceof FolderNode)) {
            EditorSupportBase parent = current.getParent();
            if (parent == null) return ancestors;
            // The node that is added is the given one, once any ancestor of it is selected.
            if (nodeList.contains(parent)) {
                ancestors.add(node);
                return ancestors;
            }
            current = parent;
        }
        return ancestors;
    }

    private boolean moveCollection(EditorSupportBase folder, ResourceNode targetResource, Collection movedItems, DropLocation location, QuickShareInvite groupType) {
        // Same rule as moveNodes: a drop inside the target keeps the folder as parent, while a
        // drop beside it uses the folder's parent.
        UUID resolvedTargetId = resolveTargetId(targetResource, location);
        boolean samePosition = Objects.equals(targetResource.getId(), resolvedTargetId);
        EditorSupportBase targetParent = samePosition ? folder : folder.getParent();
        ArrayList sortedItems = new ArrayList();
        // A folder stands for its group of the given type, obtained through create.
        if (targetParent instanceof FolderNode) targetParent = ((FolderNode) targetParent).create(groupType);
        if (targetParent != null) targetParent.getChildren().forEach(child -> {
            if (child instanceof ProfilerColumnSet) sortedItems.add(((ProfilerColumnSet) child).getItem());
        });
        // Only column-set children take part in the order passed to setResourcesPositionOnTree.
        reinsertAt(sortedItems, movedItems, targetResource, location, (Consumer<List>) ResourceItem.INSTANCE::setResourcesPositionOnTree);
        // Reports success only when a target id could be resolved.
        return resolvedTargetId != null;
    }

    private boolean moveSelection(EditorSupportBase folder, ResourceNode targetResource, List ids, DropLocation location) {
        var resources = mapToNodes(ids);
        UUID resolvedTargetId = resolveTargetId(targetResource, location);
        boolean samePosition = Objects.equals(targetResource.getId(), resolvedTargetId);
        EditorSupportBase newParent = samePosition ? folder : folder.getParent();
        // Any dragged bookmark already under the new parent makes this drop a reorder.
        newParent.getChildren().forEach(n -> {
            if (n instanceof BookmarkNode) {
                String tagName = ((BookmarkNode) n).getIdString();
                if (ids.contains(UUID.fromString(tagName))) bookmarkTouched = true;
            }
        });
        Set selectedIds = new HashSet();
        Consumer restoreSelection = ignored -> {
        };
        // Selection is tracked only when the tree uses a query tree content provider.
        var contentProvider = owner.treeViewer.getContentProvider() instanceof QueryTreeContentProvider ? (QueryTreeContentProvider) owner.treeViewer.getContentProvider() : null;
        if (contentProvider instanceof QueryTreeContentProvider) {
            var provider = (QueryTreeContentProvider) contentProvider;
            selectedIds = new HashSet(provider.getSelectedIds());
            restoreSelection = (Consumer<Set>) saved -> {
                owner.treeViewer.getTree().setRedraw(false);
                provider.restoreSelection(saved);
                owner.treeViewer.getTree().setRedraw(true);
            };
        }
        if (bookmarkTouched && !isCopyOperation()) {
            boolean res = moveCollection(folder, targetResource, resources, location, QuickShareInvite.BOOKMARK);
            restoreSelection.accept(selectedIds);
            return res;
        }
        // Dragged ids that resolve to no wrapper are left out.
        List destinationItems = mapToItems(ids).stream().map(ResourceWrapper::toBookmarkItem).toList();
        HashMap nodeTargetMap = new HashMap();
        List skippedItems = new ArrayList();
        HashMap columnSetMappings = new HashMap();
        destinationItems.forEach((Consumer<BookmarkItem>) node -> {
            if (nameOverrides.containsKey(node.getId()) && node.isRenamable()) node.rename((String) nameOverrides.get(node.getId()));
            if (idRemap.isEmpty()) return;
            pendingPairs.forEach((Consumer<Pair>) pair -> {
                if ((idRemap.containsValue(((ProfilerColumnSet) pair.getFirst()).getIdString()) && ((ProfilerColumnSet) pair.getSecond()).getIdString().equals(node.getIdString())) ) {
                    if (node.isGroup()) {
                        // A matched group's items and subgroups are retargeted to the existing
                        // group, and the group itself is skipped.
                        ResourceHelper.itemsOf((BookmarkGroupItem) node).forEach(item -> nodeTargetMap.put(item, UUID.fromString(((ProfilerColumnSet) pair.getFirst()).getIdString())));
                        ResourceHelper.groups.subGroupsOf(node.getId()).forEach(group -> nodeTargetMap.put(group, UUID.fromString(((ProfilerColumnSet) pair.getFirst()).getIdString())));
                        skippedItems.add(node);
                    } else {
                        columnSetMappings.put(UUID.fromString(((ProfilerColumnSet) pair.getSecond()).getIdString()), UUID.fromString(((ProfilerColumnSet) pair.getFirst()).getIdString()));
                    }
                }
            });
        });
        HashMap placementMap = new HashMap(nodeTargetMap);
        destinationItems.forEach(node -> placementMap.putIfAbsent(node, resolvedTargetId));
        skippedItems.forEach(placementMap::remove);
        // Starts true and is passed to the move as its flag; only a true value afterwards lets the
        // reorder and persistence run.
        AtomicBoolean savedOnly = new AtomicBoolean(true);
        Collection movedItems = applyTreeMoves(placementMap, resolvedTargetId, folder, columnSetMappings, isCopyOperation(), savedOnly, ids);
        if (savedOnly.get()) {
            moveCollection(folder, targetResource, movedItems, location, QuickShareInvite.BOOKMARK);
            // Saves the order of the non-group nodes named by the remap values, plus the skipped
            // groups on a move.
            var affectedNodes = new ArrayList(resolveSelected(idRemap.values()).stream().filter(Predicate.not(ResourceNode::isGroup)).toList());
            if (!isCopyOperation()) affectedNodes.addAll(skippedItems.stream().map(ResourceWrapper::toEntry).toList());
            ResourceHelper.persistOrder(affectedNodes);
            if (contentProvider != null) {
                contentProvider.setSelectedIds(ids.stream().map(id -> ((String) idRemap.getOrDefault(id.toString(), id.toString()))).map(s -> UUID.fromString((String) s)).toList());
                restoreSelection.accept(new HashSet(contentProvider.filterSelected(selectedIds.stream().map(id -> ((String) idRemap.getOrDefault(id, id))).toList())));
            }
            return true;
        } else return false;
    }

    private List resolveSelected(Collection ids) {
        // Remap values are id strings, parsed here before lookup.
        return mapToNodes(ids.stream().map(s -> UUID.fromString((String) s)).toList());
    }

    private List mapToNodes(Collection ids) {
        // Ids with no node are dropped.
        return ids.stream().map(ResourceHelper::findNode).filter(Objects::nonNull).toList();
    }

    private List mapToItems(Collection ids) {
        // Ids with no wrapper are dropped.
        return ids.stream().map(ResourceHelper::findWrapper).filter(Objects::nonNull).toList();
    }

    // Groups take the drop inside them unless it lands before or after them; other nodes use their parent.
    private UUID resolveTargetId(ResourceNode target, DropLocation location) {
        if (!target.isValid()) return null;
        // Example: a group with a parent id gets its parent id for BEFORE or AFTER and its own id
        // otherwise; a non-group gets its parent id; a node without a parent id always gets its
        // own. An invalid target yields null.
        UUID targetId = target.getTargetId() == null ? target.getId() : target.isGroup() ? location == DropLocation.BEFORE || location == DropLocation.AFTER ? target.getTargetId() : target.getId() : target.getTargetId();
        return targetId;
    }

    private boolean dropOnBookmark(BookmarkRootNode folder, List ids, DropLocation location) {
        // The view resolves the bookmark root's folder to the entry that serves as target
        // resource.
        return moveSelection(folder, ProfilerView.resolveNode(folder.getFolder()).toEntry(), ids, location);
    }

    private boolean dropOnLinkedItem(LinkedItemNode target, List ids, DropLocation location) {
        TreeRegistry store = TreeRegistry.getInstance();
        TreeEntry targetEntry = target.getEntry();
        UUID targetId = resolveTargetId(targetEntry.toEntry(), location);
        // Only registry entries whose id was dragged are moved.
        List movedEntries = (List) store.getAll().stream().filter(c -> ids.contains(c.getId())).map(ResourceWrapper::toEntry).collect(Collectors.toList());
        reinsertAt((List) store.getChildren(targetId).stream().map(ResourceWrapper::toEntry).collect(Collectors.toList()), movedEntries, targetEntry.toEntry(), location, (Consumer<List>) items -> {
            AtomicInteger position = new AtomicInteger(0);
            items.forEach((Consumer<ResourceItem>) e -> {
                TreeEntry c = (TreeEntry) e.getResourceItem();
                try {
                    // Entries already under the target id are re-inserted at the next position,
                    // others are inserted under it; a failing entry is skipped so the rest are
                    // still placed.
                    if (Objects.equals(c.getParentId(), targetId)) store.insert(c, position.getAndIncrement()); else store.insert(targetId, c, position.getAndIncrement());
                } catch (Exception ignored) {
                }
            });
        });
        var provider = owner.treeViewer.getContentProvider();
        // Only a grid layout provider is refreshed, and only for the target's folder.
        if (provider instanceof GridLayoutBuilder) ((GridLayoutBuilder) provider).refreshFor(target.getFolder());
        return true;
    }

    private boolean dropOnReadOnlyRoot(ReadOnlyRootNode folder, List ids, DropLocation location) {
        // Read-only roots refuse every drop.
        return false;
    }

    private void reinsertAt(List accumulator, Collection movedItems, ResourceItem targetNode, DropLocation location, Consumer placeItems) {
        accumulator.removeAll(movedItems);
        // Example: [a, b, c, d] with [b] moved after c gives [a, c, d], c at 1, insert at 2, so
        // [a, c, b, d]. A target missing from the list gives -1, clamped to the front.
        accumulator.addAll(Math.max(location == DropLocation.AFTER ? accumulator.indexOf(targetNode) + 1 : accumulator.indexOf(targetNode), 0), movedItems);
        placeItems.accept(accumulator);
    }

    private boolean hasAncestorWithId(EditorSupportBase node, String id) {
        if (node == null) return false;
        // The node itself counts, so a drop onto the dragged node is also caught.
        if (node instanceof ProfilerColumnSet && (((ProfilerColumnSet) node).getIdString()).equals(id)) return true;
        return hasAncestorWithId(node.getParent(), id);
    }

    private EditorSupportBase findCompatibleChild(EditorSupportBase parent, EditorSupportBase node) {
        for (EditorSupportBase child : (Collection<EditorSupportBase>) parent.getChildren()) {
            // Returns the first matching child other than the node itself, or null when none
            // matches.
            if (!Objects.equals(child, node) && child.matches(node)) return child;
        }
        return null;
    }
}
