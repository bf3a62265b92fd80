/*
 * Holds a tree rooted in a RootNode, whose context carries the root dataset and whose child is a
 * content node. Content nodes map field names to child nodes, dataset nodes carry a context with
 * its own joins, and column nodes reference a dataset column. Most queries walk the pre-order list
 * from getAllNodes. Pruning removes datasets that no column, parent link or join names, repeating
 * until none are left. getUnusedDatasets prunes a copy made by a toMap/fromMap round trip, so the
 * live tree stays as it is.
 */
package t3.utils.datasets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;

import app.utils.TypeFilter;

/**
 * Models a dataset tree for serialization
 */
public class DatasetModel {
  /**
   * toMap writes this value under "version", and fromMap rejects any other value.
   */
  private static final int VERSION = 1;
  final RootNode root;

  public DatasetModel(Dataset dataset) {
    // A model built from a dataset starts with an empty content node under its root.
    root = new RootNode(new DatasetContext(dataset));
    root.setChild(new ContentNode());
  }

  private DatasetModel(RootNode root) {
    Validate.notNull(root);
    this.root = root;
  }

  public RootNode getRoot() {
    return root;
  }

  public ContentNode getRootContent() {
    return root.getContent();
  }

  public Dataset getRootDataset() {
    return getRoot().getContext().getDataset();
  }

  public void setContentName(ContentNode content, String name) {
    content.setName(name);
  }

  public void setContentAlias(ContentNode content, String alias) {
    content.setAlias(alias);
  }

  public List<Dataset> getAllDatasets() {
    // Each dataset node adds its own dataset and then its joined datasets, in traversal order.
    // Duplicates are not removed.
    List<DatasetNode> nodes = TypeFilter.filter(getAllNodes(), DatasetNode.class);
    List<Dataset> datasets = new ArrayList<>();

    for (DatasetNode node : nodes) {
      DatasetContext context = node.getContext();
      datasets.add(context.getDataset());
      for (DatasetJoin join : context.getJoins()) {
        datasets.add(join.getDataset());
      }
    }
    return datasets;
  }

  public Set<Dataset> getUnusedDatasets() {
    // we clone the dsg model.
    DatasetModel copy = fromMap(toMap());

    //then we prune the unused datasets
    copy.pruneUnused();

    // The copy holds separate objects, so the set difference depends on Dataset equality. The
    // datasets that pruning dropped from the copy are the unused ones.
    Set<Dataset> all = new HashSet<>(getAllDatasets());
    Set<Dataset> remaining = new HashSet<>(copy.getAllDatasets());

    all.removeAll(remaining);

    return all;
  }

  public boolean hasUnusedDatasets() {
    return !getUnusedDatasets().isEmpty();
  }

  public void pruneUnused() {
    // Removing a dataset can leave the datasets it referred to unused, so the loop runs until a
    // pass finds nothing. Example: C joins onto B and nothing names C. The first pass removes C,
    // and the second removes B if nothing else named it.
    while (true) {
      Set<Dataset> unused = findUnusedDatasets();
      if (unused.isEmpty()) {
        break;
      }
      for (Dataset dataset : unused) {
        removeDataset(dataset);
      }

    }
  }

  /**
   * Starts from every dataset and drops each one whose name appears in a column ref, a context
   * parent name or a join parent name. Matching is by name, so one reference keeps every dataset
   * with that name. The root dataset is always excluded, so removeDataset never throws when called
   * from pruning.
   */
  private Set<Dataset> findUnusedDatasets() {
    Set<Dataset> datasets = new HashSet<>(getAllDatasets());

    List<TreeNode> nodes = getAllNodes();

    for (TreeNode node : nodes) {
      if (node instanceof ColumnNode) {
        String dsgName = ((ColumnNode)node).getColumnRef().getDatasetName();

        datasets.removeIf(dataset -> dataset.getName().equals(dsgName));
        continue;
      }
      if (node instanceof DatasetNode) {
        DatasetContext context = ((DatasetNode)node).getContext();
        if (context.getParentName() != null) {
          datasets.removeIf(dataset -> dataset.getName().equals(context.getParentName()));
        }
        for (DatasetJoin join : context.getJoins()) {
          datasets.removeIf(dataset -> dataset.getName().equals(join.getParentDatasetName()));
        }
      }
    }

    datasets.remove(getRootDataset());

    return datasets;
  }

  public List<TreeNode> getAllNodes() {
    ArrayList<TreeNode> nodes = new ArrayList<>();
    collectNodes(root, nodes);
    return nodes;
  }

  /**
   * Pre-order: a node is added before its descendants. A dataset node continues into its single
   * child, a content node into its entries in getEntries order, and any other node is a leaf.
   */
  private static void collectNodes(TreeNode node, List<TreeNode> nodes) {
    nodes.add(node);

    if (node instanceof DatasetNode) {
      DatasetNode datasetNode = (DatasetNode)node;
      TreeNode child = datasetNode.getChild();
      if (child != null) {
        collectNodes(child, nodes);
      }
    } else if (node instanceof ContentNode) {
      ContentNode contentNode = (ContentNode)node;
      List<Pair<String, TreeNode>> children = contentNode.getEntries();
      for (Pair<String, TreeNode> childPair : children) {
        collectNodes(childPair.getValue(), nodes);
      }
    }
  }

  /**
   * Only the first dataset with the old name is renamed, but every parent name, join parent and
   * column ref that matches it is rewritten.
   */
  public void renameDataset(String oldName, String newName) {
    getAllDatasets()
        .stream()
        .filter(ds -> ds.getName().equals(oldName))
        .findFirst()
        .ifPresent(ds -> ds.setName(newName));

    List<TreeNode> nodes = getAllNodes();
    for (DatasetNode node : TypeFilter.filter(nodes, DatasetNode.class)) {
      DatasetContext context = node.getContext();
      if (context.getParentName() != null && context.getParentName().equals(oldName)) {
        context.setParentName(newName);
      }
      for (DatasetJoin join : context.getJoins()) {
        if (join.getParentDatasetName().equals(oldName)) {
          join.setParentDatasetName(newName);
        }
      }
    }

    List<ColumnNode> columnNodes = TypeFilter.filter(nodes, ColumnNode.class);

    for (ColumnNode node : columnNodes) {
      ColumnRef ref = node.getColumnRef();
      if (ref.getDatasetName().equals(oldName)) {
        ref.setDatasetName(newName);
      }
    }
  }

  /**
   * Removes the first node whose context is the very same object (compared with ==) as the given
   * one, searching content entries and join chains. The root context, or a model without content,
   * leaves the tree unchanged.
   */
  public void detachContext(DatasetContext context) {
    if (context == root.getContext()) {
      return;
    }
    if (root.getContent() == null) {
      return;
    }

    detachFromContent(root.getContent(), context);
  }

  /**
   * Returns true as soon as a match is removed, which stops all outer searches. Entries that are
   * neither content nor join nodes are skipped.
   */
  private boolean detachFromContent(ContentNode contentNode, DatasetContext context) {
    List<Pair<String, TreeNode>> children = contentNode.getEntries();
    for (Pair<String, TreeNode> pair : children) {
      String field = pair.getKey();
      TreeNode child = pair.getValue();
      if (child instanceof ContentNode) {
        //only remove from children contextNode
        if (detachFromContent((ContentNode)child, context)) {
          return true;
        }
        continue;
      }
      if (child instanceof JoinNode) {
        if (((JoinNode)child).getContext() == context) {
          // The method returns right after removing, so the loop never continues over the entries
          // it has just changed.
          contentNode.removeField(field);
          return true;
        }
        if (detachFromJoin(((JoinNode)child), context)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Follows the chain of join children one by one, and a content child passes the search back to
   * detachFromContent.
   */
  private boolean detachFromJoin(JoinNode joinNode, DatasetContext context) {
    TreeNode child = joinNode.getChild();
    if (child instanceof JoinNode) {
      if (((JoinNode)child).getContext() == context) {
        joinNode.removeChild();
        return true;
      }
      return detachFromJoin((JoinNode)child, context);
    } else if (child instanceof ContentNode) {
      return detachFromContent(((ContentNode)child), context);
    }
    return false;
  }

  private void removeDataset(Dataset dataset) {
    if (dataset.equals(getRootDataset())) {
      throw new IllegalArgumentException("The root dataset cannot be removed");
    }
    removeDatasetFrom(root, dataset);
  }

  /**
   * Strips the dataset from this node's joins, then either unlinks a direct child that carries it
   * or recurses into that child. An unlinked subtree is dropped whole, including any datasets
   * below it.
   */
  private void removeDatasetFrom(DatasetNode node, Dataset dataset) {
    DatasetContext context = node.getContext();
    context.removeJoinedDataset(dataset);
    TreeNode child = node.getChild();
    if (child instanceof DatasetNode) {
      if (((DatasetNode)child).getContext().getDataset().equals(dataset)) {
        node.removeChild();
      } else {
        removeDatasetFrom((DatasetNode)child, dataset);
      }
    } else if (child instanceof ContentNode) {
      removeFromContent(((ContentNode)child), dataset);
    }
  }

  private void removeFromContent(ContentNode contentNode, Dataset dataset) {
    // Each entry holding the dataset is removed along with its subtree. Other dataset entries and
    // nested content are searched recursively.
    List<String> fields = contentNode.getFieldNames();
    for (String field : fields) {
      TreeNode child = contentNode.getNode(field);
      if (child instanceof DatasetNode) {
        if (((DatasetNode)child).getContext().getDataset().equals(dataset)) {
          contentNode.removeField(field);
        } else {
          removeDatasetFrom((DatasetNode)child, dataset);
        }
      } else if (child instanceof ContentNode) {
        removeFromContent(((ContentNode)child), dataset);
      }
    }
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("version", VERSION);
    map.put("rootNode", root != null ? root.toMap() : null);
    return map;
  }

  public static DatasetModel fromMap(Map<String, Object> map) {
    // Unboxing throws NullPointerException when "version" is missing, and any other version throws
    // UnsupportedOperationException.
    int ver = (int)map.get("version");
    if (ver == VERSION) {
      return new DatasetModel(RootNode.fromMap((Map<String, Object>)map.get("rootNode")));
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    DatasetModel that = (DatasetModel)other;
    return ModelComparator.areModelsEqual(this, that);
  }

  @Override
  public int hashCode() {
    // Equality compares whole trees, so a constant hash stays consistent with equals, though every
    // model then falls in the same bucket.
    return 1;
  }

  /**
   * This maps a dsg to the respective columns on the context and join
   */
  public Map<String, Set<String>> getColumnMappings() {
    // For each dataset name, collects the columns used by join conditions on both sides and by
    // column nodes. Example: a context for orders with parent customers and the condition
    // customers.id = orders.customer_id adds id under customers and customer_id under orders.
    Map<String, Set<String>> map = new HashMap<>();
    for (TreeNode node : getAllNodes()) {
      if (node instanceof DatasetNode) {
        DatasetContext context = ((DatasetNode)node).getContext();

        // A null condition list skips only the context's own link, and its joins are still read
        // below.
        if (context.getJoinConditions() != null) {
          String parentName = context.getParentName();
          String datasetName = context.getDataset().getName();

          List<JoinCondition> conditions = context.getJoinConditions();

          for (JoinCondition condition : conditions) {
            map.computeIfAbsent(parentName, ds -> new HashSet<>()).add(condition.getParentColumn());
            map.computeIfAbsent(datasetName, ds -> new HashSet<>()).add(condition.getChildColumn());
          }
        }
        for (DatasetJoin join : context.getJoins()) {
          String parentName = join.getParentDatasetName();
          String joinDatasetName = join.getDataset().getName();
          List<JoinCondition> conditions = join.getJoinConditions();
          for (JoinCondition condition : conditions) {
            map.computeIfAbsent(parentName, ds -> new HashSet<>()).add(condition.getParentColumn());
            map.computeIfAbsent(joinDatasetName, ds -> new HashSet<>()).add(condition.getChildColumn());
          }
        }
      } else if (node instanceof ColumnNode) {
        ColumnRef ref = ((ColumnNode)node).getColumnRef();
        map.computeIfAbsent(ref.getDatasetName(), ds -> new HashSet<>())
            .add(ref.getColumn());
      }
    }
    return map;
  }
}
