/*
 * Node in the binding tree: has a binding parent, may be bound to a mapping node, copies itself
 * and adds its columns to a list.
 */
package t3.utils.sqlexport.mongomappings;

public interface Binding {

    t3.utils.sqlexport.mongomappings.Binding getBindingParent();

    void setBindingParent(t3.utils.sqlexport.mongomappings.Binding parent);

    boolean isBound();

    t3.utils.sqlexport.mongomappings.MappingNode getBoundNode();

    t3.utils.sqlexport.mongomappings.Binding asBinding();

    void collectChildren(java.util.List List);

    default public void applyState(java.util.Map map) {
    }

}
