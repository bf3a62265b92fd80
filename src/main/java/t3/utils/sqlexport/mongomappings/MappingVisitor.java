/*
 * Visitor callback: implementations act on the VisitTarget given to visit.
 */
package t3.utils.sqlexport.mongomappings;

public interface MappingVisitor {
  public void visit(VisitTarget visitTarget);
}
