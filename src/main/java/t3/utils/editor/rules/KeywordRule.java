package t3.utils.editor.rules;

import java.util.List;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordRule;

/**
 * A rule that reads a whole word and answers the keyword token for one of the given keywords, the default token
 * for any other word.
 */
public class KeywordRule extends WordRule {

	public KeywordRule(List<String> keywords, boolean ignoreCase, IToken defaultToken, IToken keywordToken) {
		super(new Words(), defaultToken, ignoreCase);
		keywords.forEach(keyword -> addWord(keyword, keywordToken));
	}

	private static final class Words implements IWordDetector {

		@Override
		public boolean isWordStart(char c) {
			return Character.isJavaIdentifierStart(c);
		}

		@Override
		public boolean isWordPart(char c) {
			return Character.isJavaIdentifierPart(c) || c == '?';
		}
	}
}
