/*
 * The callee is this call's first expression child, and its arguments are the first argument list
 * child.
 */
package t3.utils.grammar;

/**
 * A call: callee(arguments).
 */
public class MethodCall extends Expression {

    public Expression getCallee() {
        return getRuleContext(Expression.class, 0);
    }

    public Arguments getArguments() {
        return getRuleContext(Arguments.class, 0);
    }
}
