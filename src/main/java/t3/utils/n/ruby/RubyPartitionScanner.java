/*
 * Splits a Ruby document into partitions. Double- or single-quoted text on one line becomes
 * STRING_CLOSED, and '#' through end of line becomes SINGLELINE_COMMENT. The rules are tried in
 * list order.
 */
package t3.utils.n.ruby;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.PartitionScannerBase;

public class RubyPartitionScanner extends PartitionScannerBase
{
	public static final String MULTILINE_COMMENT = "__multiline_comment";
	public static final String SINGLELINE_COMMENT = "__singleline_comment";
	public static final String STRING_CLOSED = "__string_closed";
	public static final String JSON_CONTENT_TYPE = "__json";
	
	public RubyPartitionScanner()
	{
		super();
		Token tokenSingleLineComment = new Token(SINGLELINE_COMMENT);
		Token tokenStringClosed = new Token(STRING_CLOSED);
		List<IPredicateRule>rules = new ArrayList<IPredicateRule>();
		// Strings come before '#', so "a#b" stays one string partition. The backslash escape keeps
		// \" from ending it, and without a closing quote on the same line the rule does not match.
		rules.add(new SingleLineRule("\"", "\"", tokenStringClosed, '\\'));
		rules.add(new SingleLineRule("'", "'", tokenStringClosed, '\\'));
		rules.add(new EndOfLineRule("#", tokenSingleLineComment));
			
		IPredicateRule[]result = new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}	
	
}
