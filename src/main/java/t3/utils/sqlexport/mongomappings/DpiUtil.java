package t3.utils.sqlexport.mongomappings;

/**
 * The value source of a mapping that has no earlier mapping to take one from: the document itself.
 */
class DpiUtil implements VisitTarget {
}
