package t3.utils.sqlexport.mongomappings;

import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.model.ExportGroup;
import t3.utils.sqlexport.model.ExportItemType;
import t3.utils.sqlexport.model.MappedValue;
import t3.utils.sqlexport.schema.ArrayType;
import t3.utils.sqlexport.schema.FieldDefinition;
import t3.utils.sqlexport.schema.ObjectType;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * A node of the document-to-table mapping tree: one document field, its parent container, and the
 * table its values go to. The root and each array mapped to rows own a table of their own.
 */
public abstract class MappingNode extends BindableMapping {
  private FieldDefinition definition;
  private MappingContainer parent;
  private VisitTarget source;
  private ExportItemType table;

  public MappingNode(FieldDefinition definition) {
    this.definition = definition;
  }

  public MappingNode(MappingNode toCopy) {
    super(toCopy);
    this.definition = toCopy.definition;
    // The parent and table are not copied; the copy stays detached until setParent and bind.
    this.source = toCopy.source;
  }

  public FieldDefinition getDefinition() { return definition; }

  public void setDefinition(FieldDefinition definition) {
    this.definition = definition;
    notifyChanged();
  }

  public MappingContainer getContainer() { return parent; }

  public void setParent(MappingContainer parent) { this.parent = parent; }

  public VisitTarget getSource() { return source; }

  public void setSource(VisitTarget source) { this.source = source; }

  /**
   * The table mapping at the top of the tree, or null when the top is no table mapping.
   */
  public TableMapping getRoot() {
    MappingNode node = this;
    while (node.getContainer() != null) {
      node = node.getContainer();
    }
    // Null when the topmost node is not a TableMapping; getBinder then returns null and isBound is
    // false.
    return node instanceof TableMapping ? (TableMapping) node : null;
  }

  public MappingBinder getBinder() { return getRoot(); }

  /**
   * The root and arrays mapped to rows own a table; every other node writes to its owner's table.
   */
  protected boolean ownsTable() {
    // Objects own no table, so their fields are flattened into the owner's columns; an array
    // mapped to rows gets its own table even when nested.
    return getContainer() == null || this instanceof ArrayElementsMapping;
  }

  protected MappingNode getTableOwner() {
    MappingNode node = this;
    // Always stops, at the root at the latest, since a node without a container owns a table.
    while (!node.ownsTable()) {
      node = node.getContainer();
    }
    return node;
  }

  /**
   * Null until bind has run on the owning node.
   */
  public ExportItemType getSchema() { return getTableOwner().table; }

  /**
   * The name of the table this node owns: the root's table name, else the owning table's name
   * followed by the field path.
   */
  protected String getTableName() {
    // Items under object info in table orders: the owner is the root, the path is info_items, and
    // the name is orders_info_items.
    MappingNode owner = getContainer().getTableOwner();
    return owner.getTableName() + "_" + getColumnPath("_");
  }

  /**
   * The field names from the owning table down to this node, leaving out array elements, whose
   * name is their type.
   */
  protected String getColumnPath(String separator) {
    Deque<String> names = new LinkedList<>();
    MappingNode node = this;
    do {
      // An array element takes no name of its own: in a scalar array tags, the element's path is
      // empty, so its column is "value".
      if (!(node.getContainer() instanceof ArrayElementsMapping)) {
        names.addFirst(node.getDefinition().getName());
      }
      node = node.getContainer();
    } while (node != null && !node.ownsTable());
    return names.isEmpty() ? "value" : String.join(separator, names);
  }

  public String joinPath(String separator) {
    Deque<String> names = new LinkedList<>();
    // The root's own name is never included; field a.b under the root gives "a.b".
    for (MappingNode node = this; node.getContainer() != null; node = node.getContainer()) {
      names.addFirst(node.getDefinition().getName());
    }
    return String.join(separator, names);
  }

  public String qualify(String separator, MappingNode node) {
    return node == null ? null : node.joinPath(separator);
  }

  public MappingNode findChildByPath(String[] path) {
    if (!(this instanceof MappingContainer)) {
      return null;
    }
    return ((MappingContainer) this).getChildByPath(Arrays.asList(path));
  }

  public boolean isArray() { return false; }

  public MappingNode copyNode() { return copyAsFieldMapping(); }

  public MappingNode copyAsFieldMapping() { return copyNode(); }

  @Override
  public Binding asBinding() { return copyNode(); }

  @Override
  public boolean isBound() {
    MappingBinder binder = getBinder();
    return binder != null && binder.isBound();
  }

  @Override
  public MappingNode getBoundNode() { return this; }

  @Override
  protected void onBind() {}

  /**
   * Starts an export: a node that owns a table gets a fresh, empty one.
   */
  public void bind(SqlRecordSession session) {
    if (ownsTable()) {
      // A fresh table on every bind; columns from an earlier export are dropped.
      table = new ExportItemType(getTableName());
    }
    bindChildren(session);
  }

  protected void bindChildren(SqlRecordSession session) {}

  /**
   * Adds this node's columns, and those of the nodes below it, to their tables.
   */
  @Override
  public void collectChildren(List columns) {
    createColumns(columns);
  }

  protected void createColumns(List columns) {
    // Leaves override this to add their own column; containers only recurse into their children.
    if (this instanceof MappingContainer) {
      for (MappingNode child : (List<MappingNode>) ((MappingContainer) this).getChildren()) {
        child.collectChildren(columns);
      }
    }
  }

  public void collectFieldsInto(List fields) {
    collectFields(fields);
  }

  protected void collectFields(List fields) {
    fields.add(this);
  }

  protected void onChildAdded(MappingNode previous) {}

  protected void onChildRemoved(MappingNode previous) {}

  protected void initIndexColumn(MappingNode previous) {}

  /**
   * The values of one document field in a log frame named after this node.
   */
  @Override
  public ExportGroup buildMapping(SqlRecordSession session, DocumentField documentField) {
    // The frame is always exited in the finally block, even when building throws; a null result
    // becomes an empty group so callers can always combine it.
    session.enterFrame(this, documentField);
    try {
      ExportGroup group = buildDefaultMapping(session, documentField);
      return group == null ? ExportGroup.empty() : group;
    } finally {
      session.exitFrame();
    }
  }

  protected boolean isEmptyField(DocumentField field) {
    return field == null || field.getType() == FieldType.NULL || field.getType() == FieldType.UNDEFINED;
  }

  protected boolean shouldSkip(DocumentField field) {
    return isEmptyField(field);
  }

  /**
   * Whether the field has the shape this mapping expects; a mismatch is logged as a warning.
   */
  protected boolean isApplicable(SqlRecordSession session, DocumentField field) {
    // Arrays need an ArrayNode and containers a GroupNode; leaves accept any field.
    boolean applicable = isArray() ? field instanceof app.utils.document.ArrayNode : !(this instanceof MappingContainer) || field instanceof app.utils.document.GroupNode;
    if (!applicable) {
      session.getLog().warn("Field '" + joinPath(".") + "' has unexpected type '" + field.getType() + "'. Skipping it.");
    }
    return applicable;
  }

  protected boolean shouldExport(SqlRecordSession session, DocumentField field) {
    return isApplicable(session, field);
  }

  protected ExportGroup buildKeyExport(SqlRecordSession session, DocumentField field) {
    return ExportGroup.empty();
  }

  /**
   * A fresh row of this node's table: the key of the parent row it belongs to.
   */
  protected ExportGroup bindContainer(SqlRecordSession session, DocumentField field) {
    ExportItemType own = getSchema();
    // The top table has no parent key, so its rows get no reference column.
    if (own == null || own.getParentKey() == null) {
      return ExportGroup.empty();
    }
    MappedValue parentKey = session.resolveValue(own.getReferencedKey().getItemType(), own.getReferencedKey());
    // No parent row has been resolved, so there is no reference value to write.
    if (parentKey == null) {
      return ExportGroup.empty();
    }
    // The parent's key value is copied into this table's referencing column.
    return ExportGroup.of(MappedValue.of(parentKey.getValue(), own.getParentKey()));
  }

  protected void notifyChanged() {
    // Changes propagate up to the root.
    if (parent != null) {
      parent.notifyChanged();
    }
  }

  @Override
  protected Map toMap() {
    Map nodeMap = new HashMap();
    nodeMap.put("name", definition.getName());
    // The type is taken from the first schema value; readDefinition reads it back with
    // FieldType.valueOf.
    nodeMap.put("fieldType", definition.getFirstValue().getType().name());
    nodeMap.put("arrayItem", definition.isArrayItem());
    return nodeMap;
  }

  @Override
  protected void restoreState(Map saveMap) {}

  /**
   * The definition a saved node describes, under the container's definition.
   */
  public static FieldDefinition readDefinition(MappingContainer container, Map map) {
    // An unknown name throws IllegalArgumentException, and a missing one throws
    // NullPointerException.
    FieldType type = FieldType.valueOf((String) map.get("fieldType"));
    SchemaType schemaType;
    if (type == FieldType.OBJECT) {
      schemaType = new ObjectType();
    } else if (type == FieldType.ARRAY) {
      schemaType = new ArrayType();
    } else {
      schemaType = ScalarType.of(type);
    }
    FieldDefinition parentDef = container == null ? null : container.getDefinition();
    // A missing "arrayItem" reads as false.
    return new FieldDefinition(parentDef, (String) map.get("name"), schemaType, Boolean.TRUE.equals(map.get("arrayItem")));
  }

  public static MappingNode fromMap(MappingContainer container, Map map) {
    String type = (String) map.get("type");
    if (MongoMappingType.OBJECT.name().equals(type)) {
      return ObjectMapping.load(container, map);
    } else if (MongoMappingType.ARRAY_ELEMENTS_TO_ROWS.name().equals(type)) {
      return ArrayElementsMapping.fromMap(container, map);
    } else if (MongoMappingType.SCALAR.name().equals(type)) {
      return ScalarFieldMapping.load(container, map);
    }
    // Unknown or missing types, TABLE included, give null.
    return null;
  }

  /**
   * The mapping a field definition gets by default: objects are flattened, arrays go to rows of a
   * table of their own, everything else to one column.
   */
  public static MappingNode createNode(FieldDefinition definition) {
    SchemaType type = definition.getFirstValue();
    if (type instanceof ObjectType) {
      return new ObjectMapping(definition);
    } else if (type instanceof ArrayType) {
      return new ArrayElementsMapping(definition);
    }
    return new ScalarFieldMapping(definition);
  }

  /**
   * Takes over the settings of the node at the same path in the context's earlier mapping.
   */
  public static void populateNode(MappingNode node, MappingContext context) {
    // With no context or no match, previous is null and both hooks still run.
    MappingNode previous = context == null ? null : context.findPrevious(node);
    // The index column is set up before the child hook runs.
    node.initIndexColumn(previous);
    node.onChildAdded(previous);
  }

  protected void populateChild(MappingNode node, MappingContext context) {
    populateNode(node, context);
  }
}
