package t3.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A statement; a statement the parser could not read holds its tokens as error nodes.
 */
public class Statement extends ParserRuleContext {

    /**
     * The expression statement this statement is, or null.
     */
    public ExpressionStatement getIfStatement() {
        // Null when the statement is some other kind.
        return getRuleContext(ExpressionStatement.class, 0);
    }
}
