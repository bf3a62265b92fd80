package t3.utils.sqlexport.mongomappings;

/**
 * Told when the binder a mapping depends on changes.
 */
public interface MappingUpdateListener {

    void onUpdate(MappingEvent mappingEvent);
}
