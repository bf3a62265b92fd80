package t3.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * The name after the dot of a member expression.
 */
public class MemberName extends ParserRuleContext {

    /**
     * The name's token.
     */
    public TerminalNode getReturnValue() {
        // Null when the name has no child token.
        return getChildCount() == 0 ? null : (TerminalNode) getChild(0);
    }
}
