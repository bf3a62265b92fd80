package t3.utils.script.grammar.render;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.grammar.ExpressionContext;
import t3.utils.script.grammar.tree.ScriptContext;

/**
 * Renders a parse tree as the script text it was read from.
 */
public final class TextRenderer {

    private TextRenderer() {
    }

    /**
     * The text of a whole script; a script with statements the parser could not read is refused.
     */
    public static String render(ScriptContext script) {
        return render(script, true);
    }

    /**
     * The text of a source element.
     *
     * @param strictMode whether a tree holding text the parser could not read is refused
     * @throws IllegalArgumentException when refused
     */
    public static String render(ExpressionContext element, boolean strictMode) {
        return render((ParserRuleContext) element, strictMode);
    }

    private static String render(ParserRuleContext tree, boolean strictMode) {
        // The check walks the whole tree, so an error node at any depth refuses it. The message
        // shows the tree's token text without hidden tokens such as spaces.
        if (strictMode && hasErrors(tree)) {
            throw new IllegalArgumentException("The script has a syntax error at: " + tree.getText());
        }
        // A rule that matched no tokens has no stop token, or one before its start. It renders as
        // empty text.
        if (tree.start == null || tree.stop == null || tree.stop.getStopIndex() < tree.start.getStartIndex()) {
            return "";
        }
        // Reads the span from the input, so spacing and comments stay as written.
        return tree.start.getInputStream().getText(Interval.of(tree.start.getStartIndex(), tree.stop.getStopIndex()));
    }

    private static boolean hasErrors(ParseTree tree) {
        if (tree instanceof ErrorNode) {
            return true;
        }
        for (int i = 0; i < tree.getChildCount(); i++) {
            if (hasErrors(tree.getChild(i))) {
                return true;
            }
        }
        return false;
    }
}
