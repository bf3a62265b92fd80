/*
 * Holds each child twice, as an ordered list and as a name-to-node map. Most structural edits go
 * through internal helpers that update both before the public wrappers fire notifyChanged.
 * Insertion first detaches a node from any previous container, and removal can reset the binder's
 * primary key. Names are checked for document validity and sibling uniqueness through
 * validateName. State is saved as a 'fieldMappings' list of child maps and restored in the same
 * order.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.utils.BsonJsonConverter;
import app.utils.NameValidationResult;

public abstract class MappingContainer extends MappingNode {
  /**
   * Child order; indexes here decide insertion points and moves.
   */
  private List children = new LinkedList();
  /**
   * Child lookup by definition name; a second child with the same name overwrites the first entry.
   */
  private Map childrenByName = new HashMap();

  public MappingContainer(t3.utils.sqlexport.schema.FieldDefinition definition) {
    super(definition);
  }

  public MappingContainer(MappingContainer toCopy) {
    super(toCopy);
  }

  public abstract List getChildFields();

  @Override
  protected void bindChildren(SqlRecordSession batchSession) {
    children.forEach((Consumer<MappingNode>) t -> t.bind(batchSession));
  }

  public void populate(MappingContext populator) {}

  public List getChildren() { return Collections.unmodifiableList(children); }

  public MappingNode getChildByName(String name) {
    return (MappingNode)childrenByName.get(name);
  }
  /**
   * Walks one name per level, and every element but the last must resolve to a container. For
   * ['a','b']: 'a' is found and must be a container, then 'b' is found, the counter ends at 3
   * (above the size of 2), and 'b' is returned. A missing name or a leaf in the middle yields
   * null, and an empty path also returns null.
   */
  public MappingNode getChildByPath(List path) {
    MappingContainer curCtnr = this;
    MappingNode curOne = null;
    int elementIndex = 1;
    for (String pathEl : (List<String>) path) {
      curOne = curCtnr.getChildByName(pathEl);

      if (curOne == null) {
        break;
      }

      if (elementIndex < path.size()) {
        if (!(curOne instanceof MappingContainer)) {
          curOne = null;
          break;
        } else {
          curCtnr = (MappingContainer) curOne;
        }
      }

      elementIndex++;
    }

    if (elementIndex > path.size()) {
      return curOne;
    } else {
      return null;
    }
  }
  public boolean containsChild(MappingNode mappingNode) { return childrenByName.containsValue(mappingNode); }

  public void putChild(String fieldName, MappingNode mapping) {
    replaceChildNamed(fieldName, mapping);
    notifyChanged();
  }

  /**
   * Puts mapping where the same-named child stood. It goes after that child's predecessor, at the
   * front when the old child was first, or at the end when no child had that name. A null mapping
   * just removes the old child.
   */
  protected void replaceChildNamed(String fieldName, MappingNode mapping) {
    MappingNode replMappng = (MappingNode) childrenByName.get(fieldName);
    int replIndex = -1;
    if (replMappng != null) {
      replIndex = children.indexOf(replMappng);
    }
    if (replIndex >= 0) {
      removeChildInternal(replMappng);
    }

    MappingNode afterChild = null;
    if (replIndex < 0) {
      afterChild = getLastChild();
    } else if (replIndex > 0) {
      afterChild = (MappingNode) children.get(replIndex - 1);
    }
    if (mapping != null) {
      insertChildAfter(mapping, afterChild);
    }
  }

  protected MappingNode getLastChild() {
    MappingNode lastChild = null;
    if (!children.isEmpty()) {
      lastChild = (MappingNode) children.get(children.size() - 1);
    }
    return lastChild;
  }

  protected void registerChild(MappingNode mapping) {
    t3.utils.sqlexport.schema.FieldDefinition def = mapping.getDefinition();
    childrenByName.put(def.getName(), mapping);
    mapping.setParent(this);
  }

  protected void unregisterChild(MappingNode mapping) {
    String fieldName = mapping.getDefinition().getName();
    childrenByName.remove(fieldName);
  }

  public abstract boolean isContainer();

  public abstract MappingNode createChild();

  public boolean appendChild(MappingNode mapping) {
    boolean appended = appendInternal(mapping);
    if (!appended) return false;
    notifyChanged();
    return true;
  }

  public boolean insertAfter(MappingNode mapping, MappingNode afterChild) {
    boolean inserted = insertChildAfter(mapping, afterChild);
    if (!inserted) return false;
    notifyChanged();
    return true;
  }

  public void appendChildren(List mappings) {
    insertChildrenAfter(mappings, getLastChild());
    notifyChanged();
  }

  /**
   * Inserting in reverse after the same point keeps the given order: for [x,y] after p, y goes in
   * first giving p,y, then x gives p,x,y.
   */
  public void insertChildrenAfter(List mappings, MappingNode insertPoint) {
    for (int i = mappings.size() - 1; i >= 0; i--) {
      insertChildAfter((MappingNode) mappings.get(i), insertPoint);
    }
    notifyChanged();
  }

  protected boolean appendInternal(MappingNode mapping) {
    return insertChildAfter(mapping, getLastChild());
  }

  /**
   * Returns false and changes nothing when mapping is already in this list.
   */
  protected boolean insertChildAfter(MappingNode mapping, MappingNode afterChild) {
    if (children.contains(mapping)) {
      return false;
    }

    // Detaches the mapping from its old parent's name index and child list.
    MappingContainer prevParent = mapping.getContainer();
    if (prevParent != null) {
      prevParent.unregisterChild(mapping);
      prevParent.children.remove(mapping);
    }

    // A null or unknown afterChild gives index -1, so the mapping goes to the front; an empty list
    // therefore also inserts at 0.
    int insertIndex = children.indexOf(afterChild)
      + 1;

    if (children.size() >= insertIndex) {
      children.add(insertIndex, mapping);
    } else {
      children.add(mapping);
    }
    registerChild(mapping);
    return true;
  }

  public abstract boolean canAddChild(MappingNode mapping);

  public boolean removeChild(MappingNode child) {
    boolean removed = removeChildInternal(child);
    if (!removed) return false;
    notifyChanged();
    return true;
  }

  /**
   * Keeps removing after a rejected entry, notifies once at the end, and returns false if any
   * entry was rejected.
   */
  public boolean removeChildren(List children) {
    boolean removedAll = true;
    for (MappingNode child : (List<MappingNode>)children) {
      boolean removed = removeChildInternal(child);
      if (!removed) {
        removedAll = false;
      }
    }
    notifyChanged();
    return removedAll;
  }

  /**
   * Null gives false; any other node gives true, whether or not it was a child.
   */
  protected boolean removeChildInternal(MappingNode child) {
    if (child == null) {
      return false;
    }
    MappingBinder binder = getBinder();
    // a primary key that references the removed child falls back to an automatic key
    if (binder.getPrimaryKey() instanceof ReferenceMapping
      && ((ReferenceMapping) binder.getPrimaryKey()).getReferencePath().equals(child.qualify(".", child.getBoundNode()))) {
      binder.setPrimaryKey(new AutomaticMapping(getRoot()));
    }
    unregisterChild(child);
    children.remove(child);
    t3.utils.sqlexport.schema.FieldDefinition childDef = child.getDefinition();
    if (childDef != null) {
      childrenByName.remove(childDef.getName());
    }
    return true;
  }

  public abstract boolean canMoveUp(MappingNode child);

  public final void moveUp(MappingNode child) {
    if (!canMoveUp(child)) {
      return;
    }

    shiftChild(child, -1);
    notifyChanged();
  }

  public abstract boolean canMoveDown(MappingNode child);

  public void moveDown(MappingNode child) {
    if (!canMoveDown(child)) {
      return;
    }

    shiftChild(child, 1);
    notifyChanged();
  }

  /**
   * Rotating the sublist between the two positions swaps neighbours. For [a,b,c] and c with -1,
   * sublist [b,c] rotates by 1 to [c,b], giving [a,c,b]. An out-of-range target changes nothing.
   */
  protected void shiftChild(MappingNode child, int shiftAmount) {
    int shiftedIndex = children.indexOf(child);
    int newIndex = shiftedIndex + shiftAmount;
    if (shiftedIndex < 0 || newIndex < 0 || newIndex >= children.size()) {
      return;
    }
    Collections.rotate(children.subList(Math.min(shiftedIndex, newIndex), Math.max(shiftedIndex, newIndex)
      + 1), -1 * shiftAmount);
  }

  /**
   * Counts upward from 1 after the base name: with 'field' and 'field_1' taken, 'field_2' is
   * returned.
   */
  protected String uniqueName(String baseName) {
    List<MappingNode> children = getChildren();
    Set fieldNames = children.stream()
      .map(MappingNode::getDefinition)
      .map(t3.utils.sqlexport.schema.FieldDefinition::getName)
      .collect(Collectors.toSet());

    int counter = 0;
    String uniqueName = baseName;
    while (fieldNames.contains(uniqueName)) {
      counter++;
      uniqueName = baseName + "_" + counter;
    }
    return uniqueName;
  }

  @Override
  protected Map toMap() {
    Map nodeMap = super.toMap();
    // Child maps are written in list order, which restoreState reproduces.
    List childMaps = (List) ((List<MappingNode>) children).stream().map(MappingNode::toMap).collect(Collectors.toList());
    nodeMap.put("fieldMappings", childMaps);
    return nodeMap;
  }

  @Override
  protected void restoreState(Map nodeMap) {
    super.restoreState(nodeMap);
    List childMaps = (List)nodeMap.get("fieldMappings");
    // Children are added directly to both structures, with no detaching or notifications; entries
    // for which fromMap returns null are dropped.
    for (Map childMap : (List<Map>)childMaps) {
      MappingNode childMapping = MappingNode.fromMap(this, childMap);
      if (childMapping != null) {
        children.add(childMapping);
        String fieldName = childMapping.getDefinition().getName();
        childrenByName.put(fieldName, childMapping);
      }
    }
  }

  public abstract NameValidator createValidator();

  /**
   * Checks the document field-name rules first, then uniqueness among siblings. A name already in
   * use is still accepted when renamedChild is registered under that same name. So renaming 'a' to
   * 'a' passes, while renaming 'a' to an existing 'b' gives RESULT_DUPLICATE_NAME.
   */
  protected ValidationResult validateName(MappingNode renamedChild, MappingNode mapping) {
    t3.utils.sqlexport.schema.FieldDefinition renamedChildDef = null;
    if (renamedChild != null) {
      String renamedChildName = renamedChild.getDefinition().getName();
      MappingNode renamedChildMapping = (MappingNode) childrenByName.get(renamedChildName);
      if (renamedChildMapping != null) {
        renamedChildDef = renamedChildMapping.getDefinition();
      }
    }

    t3.utils.sqlexport.schema.FieldDefinition childDef = mapping.getDefinition();
    String fieldName = childDef.getName();
    NameValidationResult nameValidation = BsonJsonConverter.checkFieldName(fieldName);

    if (nameValidation != NameValidationResult.IS_VALID) {
      return NameValidator.RESULT_INVALID_NAME;
    } else if (childrenByName.containsKey(fieldName)) {
      if (renamedChildDef == null || !renamedChildDef.getName().equals(fieldName)) {
        return NameValidator.RESULT_DUPLICATE_NAME;
      }
    }

    return NameValidator.RESULT_OK;
  }
}
