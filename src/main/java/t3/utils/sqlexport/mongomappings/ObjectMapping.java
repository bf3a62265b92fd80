/*
 * Object-typed list mapping with no extra name rule. It is saved with type 'OBJECT' and rebuilt
 * from a saved map by load.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.schema.FieldDefinition;

public class ObjectMapping extends ListMapping {
  public ObjectMapping(FieldDefinition definition) {
    super(definition);
  }

  public ObjectMapping(ObjectMapping toCopy) {
    super(toCopy);
  }

  /**
   * copyNode and asBinding both return a new instance made by this copy constructor.
   */
  public ObjectMapping copy() {
    return new ObjectMapping(this);
  }

  @Override
  public NameValidator createValidator() {
    return new AcceptAllValidator(this, this);
  }

  @Override
  public Map toMap() {
    Map nodeMap = super.toMap();
    nodeMap.put("type", MongoMappingType.OBJECT.name());
    return nodeMap;
  }

  public static ObjectMapping load(MappingContainer parent,  Map loadMap) {
    FieldDefinition objectField = MappingNode.readDefinition(parent, loadMap);
    ObjectMapping loadMapping = new ObjectMapping(objectField);
    // The parent is set before restoreState, which also restores the child mappings.
    loadMapping.setParent(parent);
    loadMapping.restoreState(loadMap);

    return loadMapping;
  }

  @Override
  public MappingNode copyNode() { return copy(); }

  @Override
  public Binding asBinding() { return copy(); }
}
