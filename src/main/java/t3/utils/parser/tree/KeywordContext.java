/*
 * Represents a keyword node with seven getters. Each getter looks for the first terminal child of
 * one fixed token type and returns null when that type is absent, so a caller finds the matched
 * keyword by testing the getters in turn. Listener and visitor calls go to the KeywordContext
 * overloads.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class KeywordContext extends ParserRuleContext {

    /**
     * getToken(109, 0) scans the children in order and returns the first terminal whose token type
     * is 109. An index of 1 would ask for the second such terminal.
     */
    public TerminalNode getKeyword1() {
        return getToken(109, 0);
    }

    public TerminalNode getKeyword2() {
        return getToken(50, 0);
    }

    public TerminalNode getKeyword3() {
        return getToken(127, 0);
    }

    public TerminalNode getKeyword4() {
        return getToken(27, 0);
    }

    public TerminalNode getKeyword5() {
        return getToken(74, 0);
    }

    public TerminalNode getKeyword6() {
        return getToken(83, 0);
    }

    public TerminalNode getKeyword7() {
        return getToken(124, 0);
    }

    public KeywordContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 41;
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
     * A visitor that is not a NodeVisitor still reaches these tokens, but only through its own
     * visitTerminal during visitChildren.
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
