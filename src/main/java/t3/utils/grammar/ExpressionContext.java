/*
 * A source element node that calls enterCall and exitCall on CallListenerBase listeners as a walk
 * enters and leaves it. Any other listener type gets no rule-specific callback from this node.
 */
package t3.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A source element: one statement of the script or of a function body.
 */
public class ExpressionContext extends ParserRuleContext {

    public Statement getStatement() {
        return getRuleContext(Statement.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // The type check lets any ParseTreeListener walk the tree without a cast failure; only
        // call listeners are told.
        if (listener instanceof CallListenerBase) {
            ((CallListenerBase) listener).enterCall(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof CallListenerBase) {
            ((CallListenerBase) listener).exitCall(this);
        }
    }
}
