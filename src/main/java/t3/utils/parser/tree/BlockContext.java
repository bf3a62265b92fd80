/*
 * Holds one parse-tree node for rule index 31. It has typed getters for its target, args,
 * condition and body children, and each returns the first child of that class or null when the
 * rule matched without it. Listener and visitor calls go to the BlockContext overloads, and other
 * visitors fall back to plain child descent.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class BlockContext extends ParserRuleContext {

    public TargetContext getTarget() {
        return (TargetContext) getRuleContext(TargetContext.class, 0);
    }

    public ArgsContext getArgs() {
        return (ArgsContext) getRuleContext(ArgsContext.class, 0);
    }

    public ConditionContext getCondition() {
        return (ConditionContext) getRuleContext(ConditionContext.class, 0);
    }

    public BodyContext getBody() {
        return (BodyContext) getRuleContext(BodyContext.class, 0);
    }

    /**
     * parent becomes this node's parent link, and invokingState is the parser state that entered
     * this rule.
     */
    public BlockContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * The runtime uses this index to look up the rule name, for example when printing with
     * toStringTree(parser). It must therefore match the parser's own rule table.
     */
    @Override
    public int getRuleIndex() {
        return 31;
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
