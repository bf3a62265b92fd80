/*
 * Colours ordinary Ruby code token by token with theme colours. The constructor reads its token
 * colours from the current theme once. It then registers string, comment, keyword and punctuation
 * rules, which RuleBasedScanner tries in list order at each position. A character that no rule
 * claims gets the identifier colour.
 */
package t3.utils.n.ruby;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.colorscheme.EditorTokenType;
import t3.utils.editor.rules.KeywordRule;

class RubyScanner extends RuleBasedScanner
{

    RubyScanner()
    {
        
        super();
        Token identifier = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
                .getTheme()
                .getTokenColor(EditorTokenType.IDENTIFIER)
                .getRGB())));
        Token commentToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.COMMENT).getRGB())));
        Token keywordToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.KEYWORD).getRGB())));
        // Style flag 1 is SWT.BOLD, so punctuation is drawn bold as well as in its own colour.
        Token punctuationToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.PUNCTUATION).getRGB()), null, 1));
        Token stringToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.STRING).getRGB())));
        Token numberToken = new Token(new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(EditorTokenType.NUMBER).getRGB())));


        // When all rules return UNDEFINED, the scanner consumes a single character and returns
        // this token.
        this.setDefaultReturnToken(identifier);
        List<IRule> rules = new ArrayList<IRule>();
        // Quoted strings and '#' comments are tried first, so a word such as end inside "the end"
        // stays string-coloured rather than keyword-coloured.
        rules.add(new SingleLineRule("\"", "\"", stringToken, '\\'));
        rules.add(new SingleLineRule("'", "'", stringToken, '\\'));
        rules.add(new EndOfLineRule("#", commentToken));
       
        rules.add(new KeywordRule(Arrays.asList(KEYWORDS), false, identifier, keywordToken));
        
        // single punctuation characters get the punctuation token
        rules.add(new IRule()
        {
            public IToken evaluate(ICharacterScanner scanner)
            {
                // At the end of the range, read returns EOF (-1); indexOf(-1) is -1, so nothing is
                // matched and the read is undone.
                int c = scanner.read();
                if (PUNCTUATION_CHARS.indexOf(c) >= 0) return punctuationToken;
                // Without this unread, the scanner's fallback would start one character later and
                // skip the character just read.
                scanner.unread();
                return Token.UNDEFINED;
            }
        });
        this.setRules(rules.toArray(new IRule[rules.size()]));
        
    }
    
    private final static String KEYWORDS[] = {
    	"__ENCODING__","__LINE__","__FILE__","BEGIN","END","alias","and","begin","break","case","class","def","defined?","do","else","elsif","end","ensure","false","for","if","in","module","next","nil","not","or","redo","rescue","retry","return","self","super","then","true","undef","unless","until","when","while","yield"
    };
    
    
    /**
     * These characters are reported as one-character punctuation tokens; ':' is not among them.
     */
    private final static String PUNCTUATION_CHARS = "{}[],();";

}
