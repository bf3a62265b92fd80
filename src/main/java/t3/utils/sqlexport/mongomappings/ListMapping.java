/*
 * Container mapping whose children come from a nested table definition. populate builds one child
 * node per nested field. buildDefaultMapping turns the container and its children into an export
 * group for a document field: the key export is combined with each child's export, with each
 * child's sub-field looked up by name when the document field is a group. The child that a
 * reference primary key points at is left out. Any child may be added, and children may be
 * reordered anywhere in the list.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.stream.Collectors;

import app.utils.document.DocumentField;
import app.utils.document.GroupNode;
import t3.utils.sqlexport.model.ExportGroup;
import t3.utils.sqlexport.schema.FieldDefinition;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.TableDefinition;

public abstract class ListMapping extends BaseMapping {
  /**
   * Caps how many nested fields populate turns into children; fields beyond the first 1000 are
   * ignored.
   */
  private static final long MAX_CHILDREN = 1000L;

  public ListMapping(FieldDefinition definition) {
    super(definition);
  }

  public ListMapping(ListMapping toCopy) {
    super(toCopy);
  }

  @Override
  public List getChildFields() {
    TableDefinition objectTableDef = (TableDefinition)
      getDefinition().getNestedDefinition();
    return objectTableDef.getFields();
  }

  @Override
  public void populate(MappingContext populator) {
    List objectFields = (List)((TableDefinition)getDefinition().getNestedDefinition())
      .getFields().stream()
      .limit(MAX_CHILDREN)
      .collect(Collectors.toList());

    for (FieldDefinition fieldDef : (List<FieldDefinition>)objectFields) {
      MappingNode childNode = MappingNode.createNode(fieldDef);
      // The child is attached first, then filled by populateNode; container children then recurse
      // into their own nested fields.
      appendInternal(childNode);
      MappingNode.populateNode(childNode, populator);

      if (childNode instanceof MappingContainer) {
        MappingContainer childCtnr = (MappingContainer) childNode;
        childCtnr.populate(populator);
      }
    }
  }

  @Override
  public boolean isContainer() { return true; }

  @Override
  public MappingNode createChild() {
    // Yields 'field', or 'field_1', 'field_2' and so on when earlier names are taken.
    String fieldName = uniqueName("field");
    FieldDefinition childField = new FieldDefinition(null, fieldName, ScalarType.DEFAULT);

    MappingNode child = MappingNode.createNode(childField);
    // The new node gets this container as parent but is not added to the children list here.
    child.setParent(this);
    return child;
  }

  @Override
  public boolean canAddChild(MappingNode mapping) { return true; }

  @Override
  public boolean canMoveUp(MappingNode child) {
    int elementIndex = getChildren().indexOf(child);
    return elementIndex > 0;
  }

  @Override
  public boolean canMoveDown(MappingNode child) {
    List children = getChildren();
    int elementIndex = children.indexOf(child);
    return elementIndex < children.size() - 1;
  }

  @Override
  protected void onChildRemoved(MappingNode childMapping) { }

  @Override
  protected void collectFields(List export) {
    for (MappingNode child : (List<MappingNode>)getChildren()) {
      child.collectFieldsInto(export);
    }
  }

  @Override
  protected ExportGroup buildDefaultMapping(SqlRecordSession session, DocumentField mappedField) {
    ExportGroup crnt = ExportGroup.empty();

    // A skipped or non-exporting field yields an empty group rather than null.
    if (shouldSkip(mappedField)) {
      return crnt;
    }

    boolean writesExport = shouldExport(session, mappedField);
    if (!writesExport) {
      return crnt;
    }

    ExportGroup keyExport = buildKeyExport(session, mappedField);
    crnt = crnt.combine(keyExport);

    GroupNode groupNode = null;
    if (mappedField instanceof GroupNode) {
      groupNode = (GroupNode) mappedField;
    }

    // path of the field a reference primary key points at; it is not exported as a column again
    String refIdPath = null;
    PrimaryKeyMapping primaryKeyMapping = getBinder().getPrimaryKey();
    if (primaryKeyMapping instanceof ReferenceMapping) {
      ReferenceMapping autoKey = (ReferenceMapping) primaryKeyMapping;
      refIdPath = autoKey.getReferenceNode().qualify(".", autoKey.getReferenceNode().getBoundNode());
    }

    for (MappingNode child : (List<MappingNode>)getChildren()) {
      FieldDefinition childField = child.getDefinition();
      // When there is no reference key, refIdPath is null, equals returns false and no child is
      // left out.
      if (childField.getQualifiedName().equals(refIdPath)) {
        continue;
      }

      DocumentField childDocField = null;
      if (groupNode != null) {
        // Stays null for non-group fields, so every child then builds with a null document field.
        childDocField = groupNode.getFieldByName(childField.getName());
      }
      ExportGroup childExport = child.buildMapping(session, childDocField);
      if (childExport != null) {
        crnt = crnt.combine(childExport);
      }
    }

    return crnt;
  }
}
