package t3.utils.grammar;

import java.util.List;

/**
 * An index expression: object[index].
 */
public class IndexAccess extends Expression {

    /**
     * The object before the brackets is the first expression child.
     */
    public Expression getObject() {
        return getRuleContext(Expression.class, 0);
    }

    /**
     * The expressions between the brackets.
     */
    public List<Expression> getIndexes() {
        // The bracket contents are the ExpressionList child.
        return getRuleContext(ExpressionList.class, 0).getExpressions();
    }
}
