package t3.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * An expression; the kinds the query inspector tells apart have their own classes, any other kind is this class.
 */
public class Expression extends ParserRuleContext {
}
