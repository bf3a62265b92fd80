/*
 * Indexes a dataset model's tree once, in the constructor, so later lookups are plain map reads.
 * Three recursive walks start at the root: one records each content child's parent, one records
 * which dataset context encloses each nested dataset context, and one records every reached node's
 * nearest enclosing context. The getters return null for anything the walks never stored.
 * collectNames follows the enclosing-context chain upward to gather dataset names.
 */
package t3.utils.datasets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * Provides efficient lookup capabilities for a DatasetModel.
 */
public class PlanIndex {

    /**
     * Holds only children listed by a content node; the root and a dataset node's direct child get
     * no entry, so getParent returns null for them.
     */
    private final Map<TreeNode, ContentNode> parentOf = new HashMap<>();
    /**
     * The root context is walked with a null group and never stored, so its lookup returns null
     * and ends any upward chain.
     */
    private final Map<DatasetContext, DatasetContext> groupOf = new HashMap<>();
    /**
     * Every node reached gets an entry, leaves included, because the put comes before the type
     * check.
     */
    private final Map<TreeNode, DatasetContext> scopeOf = new HashMap<>();

    public PlanIndex(DatasetModel model) {
        Validate.notNull(model);
        indexParents(model.getRoot());
        indexGroups(model.getRoot(), null);
        indexScopes(model.getRoot(), null);
    }

    private void indexParents(TreeNode node) {
        if (node instanceof DatasetNode) {
            // Index the root
            indexParents(((DatasetNode)node).getChild());
        } else if (node instanceof ContentNode) {
            // Index the children
            ContentNode content = (ContentNode) node;
            for (var child : content.getChildren()) {
                parentOf.put(child.getValue(), content);
                indexParents(child.getValue());
            }
        }
    }

    /**
     * Example: root context R holding content that holds dataset D gives groupOf {D -> R}; D's own
     * descendants are then walked with D as their group.
     */
    private void indexGroups(TreeNode node, DatasetContext group) {
        if (node instanceof DatasetNode) {
            if (group != null)
                // Map the datasets owned by the parent to its parent node
                groupOf.put(((DatasetNode)node).getContext(), group);

            // Index the root of the current group
            indexGroups(((DatasetNode)node).getChild(), ((DatasetNode)node).getContext());
        } else if (node instanceof ContentNode) {
            // Index the children
            for (var child : ((ContentNode)node).getChildren()) {
                indexGroups(child.getValue(), group);
            }
        }
    }

    private void indexScopes(TreeNode node, DatasetContext scope) {
        if (node instanceof DatasetNode) {
            // A dataset node is its own scope, so it is reassigned before the put rather than
            // inheriting the outer one.
            scope = ((DatasetNode)node).getContext();
        }

        scopeOf.put(node, scope);

        if (node instanceof DatasetNode) {
            indexScopes(((DatasetNode)node).getChild(), scope);
        } else if (node instanceof ContentNode) {
            for (var child : ((ContentNode)node).getChildren()) {
                indexScopes(child.getValue(), scope);
            }
        }
    }

    public ContentNode getParent(TreeNode child) {
        Validate.notNull(child);

        return parentOf.get(child);
    }

    public DatasetContext getOwnerGroup(DatasetContext group) {
        Validate.notNull(group);

        return groupOf.get(group);
    }

    public DatasetContext getScope(TreeNode child) {
        Validate.notNull(child);

        return scopeOf.get(child);
    }

    /**
     * Example: D with one join J1, enclosed by R with no joins, gives [D's dataset, J1's dataset,
     * R's dataset]; duplicates are kept.
     */
    public List collectNames(DatasetContext group) {
        Validate.notNull(group);

        List names = new ArrayList<>();

        names.add(group.getDataset());

        for (var join : group.getJoins()) {
            names.add(join.getDataset());
        }

        // Recursion stops at the root context, whose lookup returns null.
        if (getOwnerGroup(group) != null) {
            names.addAll(collectNames(getOwnerGroup(group)));
        }

        return names;
    }
}
