/*
 * Offers SQL proposals at the caret. `computeCompletionProposals` walks back from the caret over
 * name characters to find the typed prefix. It then matches that prefix, ignoring case, against
 * field names, then collection names, both read from SqlMetadataProvider on each call, then a
 * fixed keyword list. Each proposal replaces the prefix with the full name.
 */
package t3.eldanex.mongodb.sql.completion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.eldanex.mongodb.completion.BaseContentAssistProcessor;

/**
 * Completes SQL keywords, collection names and field names at the caret of the SQL editor.
 */
public class SqlCompletionProcessor extends BaseContentAssistProcessor {

	/**
	 * Multi-word entries match only on their first word: a space stops the prefix walk, so "ord"
	 * proposes ORDER BY but "order b" does not.
	 */
	private static final List<String> KEYWORDS = Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR", "NOT",
			"IN", "LIKE", "IS", "NULL", "BETWEEN", "ORDER BY", "GROUP BY", "ASC", "DESC", "LIMIT", "OFFSET", "AS",
			"COUNT", "SUM", "AVG", "MIN", "MAX");

	private final SqlMetadataProvider metadata;

	public SqlCompletionProcessor(SqlMetadataProvider metadata, boolean autoActivate) {
		super(autoActivate, null);
		this.metadata = metadata;
	}

	public void setAutoActivation(boolean autoActivate) {
		setAutoActivate(autoActivate);
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		int start = offset;
		try {
			// Dots count as name characters, so for "users.na" before the caret the prefix is all
			// of "users.na", not just "na".
			while (start > 0 && isNameChar(document.getChar(start - 1))) {
				start--;
			}
			String prefix = document.get(start, offset - start).toLowerCase(Locale.ROOT);
			// Names are not de-duplicated, so a name that is both a field and a collection is
			// proposed twice.
			List<String> names = new ArrayList<>(metadata.getFieldNames());
			names.addAll(metadata.getCollectionNames());
			names.addAll(KEYWORDS);
			List<ICompletionProposal> proposals = new ArrayList<>();
			for (String name : names) {
				if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
					// The proposal replaces the offset minus start typed characters and leaves the
					// caret just after the inserted name.
					proposals.add(new CompletionProposal(name, start, offset - start, name.length()));
				}
			}
			return proposals.toArray(new ICompletionProposal[0]);
		} catch (BadLocationException ex) {
			// A bad document position yields no proposals rather than an error in the editor.
			return new ICompletionProposal[0];
		}
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
	}
}
