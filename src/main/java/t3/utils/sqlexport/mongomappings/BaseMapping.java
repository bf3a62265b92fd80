/*
 * Mapping container that also acts as a visitor: visiting a target makes it this mapping's value
 * source. When a child is added, the source is taken from the child's binder if the child is
 * another BaseMapping, or set to a new DpiUtil otherwise.
 */
package t3.utils.sqlexport.mongomappings;

public abstract class BaseMapping extends

t3.utils.sqlexport.mongomappings.MappingContainer implements t3.utils.sqlexport.mongomappings.MappingVisitor {

    public BaseMapping(t3.utils.sqlexport.schema.FieldDefinition field) {
        super(field);
    }

    public BaseMapping(t3.utils.sqlexport.mongomappings.BaseMapping mapping) {
        super(mapping);
    }

    /**
     * Notifies after setting the source so listeners see it.
     */
    @java.lang.Override
    public void visit(t3.utils.sqlexport.mongomappings.VisitTarget source) {
        setSource(source);
        notifyChanged();
    }

    /**
     * Takes over the value source of the given mapping's binder; without a binder the current
     * source is kept.
     */
    protected void copyFrom(t3.utils.sqlexport.mongomappings.BaseMapping mapping) {
        t3.utils.sqlexport.mongomappings.MappingBinder binder = mapping.getBinder();
        if (binder != null) {
            t3.utils.sqlexport.mongomappings.VisitTarget source = binder.getValueSource();
            setSource(source);
        }
    }

    @java.lang.Override
    protected void onChildAdded(t3.utils.sqlexport.mongomappings.MappingNode node) {
        if (node instanceof t3.utils.sqlexport.mongomappings.BaseMapping) {
            t3.utils.sqlexport.mongomappings.BaseMapping mapping = (( t3.utils.sqlexport.mongomappings.BaseMapping) (node));
            copyFrom(mapping);
        } else {
            VisitTarget again = new DpiUtil();
            setSource(again);
        }
    }

}
