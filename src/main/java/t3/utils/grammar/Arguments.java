/*
 * Gives access to a call's argument nodes, either as a list or as the i-th one, which ANTLR
 * returns as null when out of range.
 */
package t3.utils.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The parenthesised argument list of a call.
 */
public class Arguments extends ParserRuleContext {

    public List<Argument> getExpressions() {
        return getRuleContexts(Argument.class);
    }

    public Argument get(int i) {
        return getRuleContext(Argument.class, i);
    }
}
