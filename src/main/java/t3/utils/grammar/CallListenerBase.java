package t3.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A parse tree listener told of each source element (top-level statement or statement of a function body)
 * as the walk enters and leaves it.
 */
public class CallListenerBase implements ParseTreeListener {

    /**
     * Called from ExpressionContext.enterRule and exitRule, not from enterEveryRule. Every method
     * here does nothing, so subclasses override only what they use.
     */
    public void enterCall(ExpressionContext ctx) {
    }

    public void exitCall(ExpressionContext ctx) {
    }

    @Override
    public void visitTerminal(TerminalNode node) {
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }
}
