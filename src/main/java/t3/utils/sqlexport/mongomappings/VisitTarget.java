package t3.utils.sqlexport.mongomappings;

/**
 * The value source a mapping visitor is pointed at; the binder hands it out with getValueSource.
 */
public interface VisitTarget {
}
