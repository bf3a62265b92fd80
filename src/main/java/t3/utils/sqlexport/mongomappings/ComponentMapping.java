/*
 * Value element that reacts to a mapping event by applying the update and then notifying its own
 * change listeners.
 */
package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.model.ExportCategory;

public abstract class ComponentMapping extends ValueElement implements MappingUpdateListener {
  public ComponentMapping(t3.utils.sqlexport.schema.FieldDefinition definition) {
    super(definition);
  }

  @Override
  public abstract ExportCategory getBinding();

  @Override
  public void onUpdate(MappingEvent mappingEvent) {
    // Applied before notifyChanged so listeners see the updated state.
    applyUpdate(mappingEvent);
    notifyChanged();
  }
}
