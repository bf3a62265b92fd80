package t3.utils.grammar;

/**
 * A string, number, regular expression, template, boolean or null literal.
 */
public class LiteralExpr extends Expression {
}
