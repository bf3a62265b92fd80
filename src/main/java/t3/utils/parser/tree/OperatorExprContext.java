/*
 * Represents an expression node built from the generic ExprContext. It gives access to the operand
 * subtrees and to nine getters, each returning the first terminal child of one fixed token type,
 * or null when absent. Listener and visitor calls go to the OperatorExprContext overloads, and
 * other visitors fall back to child descent.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class OperatorExprContext extends ExprContext {

    /**
     * getRuleContexts returns an empty list, not null, when there are no operand children.
     * getExpr(i) returns null past the end, so getExpr(2) on a node with two operands gives null.
     */
    public List getExprs() {
        return getRuleContexts(ExprContext.class);
    }

    public ExprContext getExpr(int i) {
        return (ExprContext) getRuleContext(ExprContext.class, i);
    }

    /**
     * To learn which operator matched, a caller tests getOp1 through getOp9 for a non-null result.
     * getText() on the found node gives its source text.
     */
    public TerminalNode getOp1() {
        return getToken(8, 0);
    }

    public TerminalNode getOp2() {
        return getToken(13, 0);
    }

    public TerminalNode getOp3() {
        return getToken(14, 0);
    }

    public TerminalNode getOp4() {
        return getToken(9, 0);
    }

    public TerminalNode getOp5() {
        return getToken(10, 0);
    }

    public TerminalNode getOp6() {
        return getToken(15, 0);
    }

    public TerminalNode getOp7() {
        return getToken(16, 0);
    }

    public TerminalNode getOp8() {
        return getToken(17, 0);
    }

    public TerminalNode getOp9() {
        return getToken(18, 0);
    }

    /**
     * copyFrom takes over the parent link, invoking state and start and stop tokens of the
     * ExprContext the parser built first.
     */
    public OperatorExprContext(ExprContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof NodeListener) {
            ((NodeListener) listener).enter(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof NodeListener) {
            ((NodeListener) listener).exit(this);
        }
    }

    /**
     * Other visitors never see this node through an overload, only its children.
     */
    @Override
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof NodeVisitor) {
            return ((NodeVisitor) visitor).visit(this);
        } else {
            return visitor.visitChildren(this);
        }
    }
}
