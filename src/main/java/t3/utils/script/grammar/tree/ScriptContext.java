package t3.utils.script.grammar.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The root of a script's parse tree: its source elements, then the end of the text.
 */
public class ScriptContext extends ParserRuleContext {
}
