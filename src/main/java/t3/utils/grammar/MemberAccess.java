package t3.utils.grammar;

/**
 * A member expression: object.name (or object?.name).
 */
public class MemberAccess extends Expression {

    /**
     * The first expression child is the object before the dot.
     */
    public Expression getObject() {
        return getRuleContext(Expression.class, 0);
    }

    public MemberName getMemberName() {
        return getRuleContext(MemberName.class, 0);
    }
}
