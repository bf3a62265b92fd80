package t3.utils.n.python;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.PartitionScannerBase;

/**
 * Splits the document into string and comment partitions. Everything else stays
 * IDocument.DEFAULT_CONTENT_TYPE.
 */
public class PythonPartitionScanner extends PartitionScannerBase
{
	public static final String MULTILINE_COMMENT = "__multiline_comment";
	public static final String SINGLELINE_COMMENT = "__singleline_comment";
	public static final String STRING_CLOSED = "__string_closed";
	public static final String JSON_CONTENT_TYPE = "__json";
	public static final String[] CONTENT_TYPES = new String[]{MULTILINE_COMMENT, SINGLELINE_COMMENT, STRING_CLOSED, JSON_CONTENT_TYPE};
	
	public PythonPartitionScanner()
	{
		super();
		// Token data is the content-type string that PythonConfiguration registers its damagers
		// and repairers under.
		Token tokenMultiLineComment = new Token(MULTILINE_COMMENT);
		Token tokenSingleLineComment = new Token(SINGLELINE_COMMENT);
		Token tokenStringClosed = new Token(STRING_CLOSED);
		List<IPredicateRule>rules = new ArrayList<IPredicateRule>();
		// Triple-quoted blocks come first, so their opening quotes are not read as empty strings.
		// Escape char 0 means no escape. The final true lets an unclosed opening run to end of
		// document rather than fail.
		rules.add(new MultiLineRule("\"\"\"", "\"\"\"", tokenMultiLineComment, (char) 0, true));
		rules.add(new MultiLineRule("'''", "'''", tokenMultiLineComment, (char) 0, true));
		// Strings come before '#', so a '#' inside quotes does not open a comment partition.
		rules.add(new SingleLineRule("\"", "\"", tokenStringClosed, '\\'));
		rules.add(new SingleLineRule("'", "'", tokenStringClosed, '\\'));
		rules.add(new EndOfLineRule("#", tokenSingleLineComment));
			
		IPredicateRule[]result = new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}	
	
}
