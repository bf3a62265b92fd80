package t3.utils.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.math3.util.Pair;

import t3.utils.datasets.ContentNode;
import t3.utils.datasets.Dataset;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.DatasetNode;
import t3.utils.datasets.TreeNode;

/**
 * Answers which datasets a node of a mapping reads from. A node reads from the context of the
 * nearest dataset node above it (the root or a one-to-many relation); the columns of that context,
 * of its one-to-one joins and of every context above it can be used there.
 */
public class DatasetResolver {
    private final DatasetModel model;

    public DatasetResolver(DatasetModel model) {
        this.model = model;
    }

    /**
     * The context of the node itself when it is a dataset node, else of the nearest one above it.
     */
    public DatasetContext refForNode(TreeNode node) {
        // Nodes are matched by identity. A node that is not in the tree gives an empty path and so
        // the root's context.
        List<DatasetNode> path = pathTo(candidate -> candidate == node);
        return path.isEmpty() ? model.getRoot().getContext() : path.get(path.size() - 1).getContext();
    }

    public DatasetContext refForObject(ContentNode node) {
        // A content node is resolved like any other tree node.
        return refForNode(node);
    }

    /**
     * The context that holds the given one: for the context of a relation, the context the
     * relation's parent rows come from. The root context resolves to itself.
     */
    public DatasetContext resolve(DatasetContext context) {
        // Finds the dataset node that owns this exact context object.
        List<DatasetNode> path = pathTo(candidate -> candidate instanceof DatasetNode && ((DatasetNode) candidate).getContext() == context);
        // With fewer than two nodes, the context is the root's or was not found, and both give the
        // root's context. The path [root, orders] for orders' context gives root's.
        return path.size() < 2 ? model.getRoot().getContext() : path.get(path.size() - 2).getContext();
    }

    /**
     * The datasets usable under the context: its own dataset and its one-to-one joins, then those
     * of each context above it up to the root.
     */
    public List<Dataset> collectDatasets(DatasetContext context) {
        // An unknown context gives an empty path and so an empty list.
        List<DatasetNode> path = pathTo(candidate -> candidate instanceof DatasetNode && ((DatasetNode) candidate).getContext() == context);
        List<Dataset> datasets = new ArrayList<>();
        // Walks from the context's own node up to the root, so nearer datasets come first. The
        // path [customers, orders] gives orders, orders' joins, customers, then customers' joins.
        for (int i = path.size() - 1; i >= 0; i--) {
            DatasetContext scope = path.get(i).getContext();
            datasets.add(scope.getDataset());
            for (DatasetJoin join : scope.getJoins()) {
                datasets.add(join.getDataset());
            }
        }
        return datasets;
    }

    /**
     * The dataset nodes from the root down to the first node matching the target (included when
     * it is one); empty when no node matches.
     */
    private List<DatasetNode> pathTo(Predicate<TreeNode> target) {
        List<DatasetNode> path = new ArrayList<>();
        // Empty when no node matches.
        return find(model.getRoot(), target, path) ? path : new ArrayList<>();
    }

    /**
     * Searches depth-first; path holds the dataset nodes from the root down to the current node.
     */
    private static boolean find(TreeNode node, Predicate<TreeNode> target, List<DatasetNode> path) {
        if (node == null) {
            return false;
        }
        // The node is added before the test, so a matching dataset node is the last one on the
        // path.
        if (node instanceof DatasetNode) {
            path.add((DatasetNode) node);
        }
        if (target.test(node)) {
            return true;
        }
        // A dataset node is followed only through its single child.
        if (node instanceof DatasetNode) {
            if (find(((DatasetNode) node).getChild(), target, path)) {
                return true;
            }
            // A dataset node with no match below it leaves the path again.
            path.remove(path.size() - 1);
        } else if (node instanceof ContentNode) {
            // Entries are searched in order, so the first match wins. Other node kinds are tested
            // but not searched further.
            for (Pair<String, TreeNode> entry : ((ContentNode) node).getEntries()) {
                if (find(entry.getValue(), target, path)) {
                    return true;
                }
            }
        }
        return false;
    }
}
