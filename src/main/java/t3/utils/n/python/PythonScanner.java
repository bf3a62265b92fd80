/*
 * Colours ordinary Python code token by token with theme colours. The constructor reads six token
 * colours from the current theme once and builds a rule list. RuleBasedScanner tries these rules
 * in list order at each position, and the first token that is not UNDEFINED wins. Any character
 * that no rule claims falls back to the identifier colour.
 */
package t3.utils.n.python;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.colorscheme.EditorTokenType;
import t3.utils.editor.rules.KeywordRule;

class PythonScanner extends RuleBasedScanner
{

    public PythonScanner()
    {
        
        super();
        Token identifier = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
                .getTheme()
                .getTokenColor(EditorTokenType.IDENTIFIER)
                .getRGB())));
        Token commentToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.COMMENT).getRGB())));
        Token keywordToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.KEYWORD).getRGB())));
        // The third TextAttribute argument is the SWT style flag, and 1 is SWT.BOLD, so
        // punctuation is drawn bold in its theme colour.
        Token punctuationToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.PUNCTUATION).getRGB()), null, 1));
        Token stringToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.STRING).getRGB())));
        Token numberToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.NUMBER).getRGB())));


        // When every rule returns UNDEFINED, the scanner consumes one character and returns this
        // token, so stray characters such as '.', '=' or '+' take the identifier colour.
        this.setDefaultReturnToken(identifier);
        List<IRule> rules = new ArrayList<IRule>();
        // Strings and '#' comments are matched before numbers and keywords, so digits or keywords
        // inside them stay part of the string or comment. A quote with no closing quote on the
        // same line does not match this rule.
        rules.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        rules.add(new SingleLineRule("'", "'", stringToken, '\\'));
        rules.add(new EndOfLineRule("#", commentToken));
       
        // NumberRule matches only a run of decimal digits. In "3.14" it yields "3", the '.' falls
        // to the default token, and "14" is then a second number.
        rules.add(new NumberRule(numberToken));
        rules.add(new KeywordRule(Arrays.asList(KEYWORDS), false, identifier, keywordToken));
        
        // single punctuation characters get the punctuation token
        rules.add(new IRule()
        {
            public IToken evaluate(ICharacterScanner scanner)
            {
                // At the end of the range, read returns EOF (-1); indexOf(-1) is -1, so that case
                // also unreads and reports no match.
                int c = scanner.read();
                if (PUNCTUATION_CHARS.indexOf(c) >= 0) return punctuationToken;
                // The character must be pushed back before returning UNDEFINED, or the scanner's
                // own fallback would read past it and drop it.
                scanner.unread();
                return Token.UNDEFINED;
            }
        });
        this.setRules(rules.toArray(new IRule[0]));
        
    }
    
    private final static String KEYWORDS[] = {
    	"False","None","True","and","as","assert","break","class","continue","def","del","elif","else","except","finally","for","from","global","if","import","in","is","lambda","nonlocal","not","or","pass","raise","return","try","while","with","yield"
    };
    
    
    /**
     * Each of these characters becomes a one-character punctuation token, e.g. '(' in "f(x)".
     */
    private final static String PUNCTUATION_CHARS = "{}:[],();";
    private static String[] PRIMITIVE_TYPES = {"void", "boolean", "char", "byte",  "short", "int", "long", "float", "double"};
    private static String[] LITERALS = {"false", "null", "true"};
    

    
}
