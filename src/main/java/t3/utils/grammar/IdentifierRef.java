package t3.utils.grammar;

import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A name standing alone, as a variable reference.
 */
public class IdentifierRef extends Expression {

    /**
     * The name token is the first child.
     */
    public TerminalNode getName() {
        return (TerminalNode) getChild(0);
    }
}
