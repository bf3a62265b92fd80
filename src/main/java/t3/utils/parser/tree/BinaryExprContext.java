/*
 * Represents one labeled alternative of the expression rule: its operand subtrees plus three
 * optional tokens. Listener and visitor calls are routed to the BinaryExprContext overloads, while
 * other listeners get no callback and other visitors just descend.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BinaryExprContext extends ExprContext {

    public List getExprs() {
        return getRuleContexts(ExprContext.class);
    }

    /**
     * Returns null when i is at or past the number of ExprContext children.
     */
    public ExprContext getExpr(int i) {
        return (ExprContext) getRuleContext(ExprContext.class, i);
    }

    public TerminalNode getOperator() {
        return getToken(41, 0);
    }

    public TerminalNode getOpenParen() {
        return getToken(34, 0);
    }

    public TerminalNode getLiteral() {
        return getToken(104, 0);
    }

    /**
     * The parser first builds a plain ExprContext and then swaps in this subclass. copyFrom
     * carries over that context's parent link, invoking state and start and stop tokens.
     */
    public BinaryExprContext(ExprContext ctx) {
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

    @Override
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof NodeVisitor) {
            return ((NodeVisitor) visitor).visit(this);
        } else {
            return visitor.visitChildren(this);
        }
    }
}
