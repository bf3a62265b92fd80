package t3.utils.query;

import t3.utils.grammar.ExpressionContext;
import t3.utils.grammar.IdentifierRef;
import t3.utils.grammar.MemberAccess;
import t3.utils.grammar.MethodCall;

/**
 * A source element of a script found by the call collector.
 */
public class DocumentWrapper {

    private final ExpressionContext context;

    public DocumentWrapper(ExpressionContext context) {
        this.context = context;
    }

    /**
     * The name of the function the statement calls last, as "limit" in db.c.find().limit(5), or null when the
     * statement is not a call.
     */
    public String getFunctionName() {
        var statement = context.getStatement() == null ? null : context.getStatement().getIfStatement();
        // Only a statement holding exactly one expression, and that a method call, has a function
        // name. Anything else gives null.
        if (statement == null || statement.getArgumentList().getExpressions().size() != 1
                || !(statement.getArgumentList().get(0) instanceof MethodCall)) {
            return null;
        }
        var callee = ((MethodCall) statement.getArgumentList().get(0)).getCallee();
        if (callee instanceof MemberAccess) {
            return ((MemberAccess) callee).getMemberName().getText();
        }
        // A bare call gives its identifier's text. Any other kind of callee gives null.
        return callee instanceof IdentifierRef ? callee.getText() : null;
    }
}
