/*
 * Parse-tree node for a property list that passes walker events to a NodeListener and visitor
 * calls to a NodeVisitor, ignoring other listeners and walking children for other visitors.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A property list node of the script parse tree.
 */
public class PropertyListContext extends ParserRuleContext {

    /**
     * ParserRuleContext records the parent and the ATN state that invoked this rule.
     */
    public PropertyListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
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
            // Other visitors descend into the children and combine results through their own
            // aggregateResult.
            return visitor.visitChildren(this);
        }
    }
}
