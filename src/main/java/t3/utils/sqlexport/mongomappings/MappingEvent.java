/*
 * Adds nothing to MappingBinder; a MappingEvent is simply a binder.
 */
package t3.utils.sqlexport.mongomappings;

public interface MappingEvent extends t3.utils.sqlexport.mongomappings.MappingBinder {
}
