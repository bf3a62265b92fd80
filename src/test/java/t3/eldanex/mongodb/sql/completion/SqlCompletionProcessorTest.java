/*
 * Checks SQL keyword completion on a JFace TextViewer. The word before the caret selects matching
 * keywords, and applying a proposal replaces the partial word with the upper-case keyword.
 */
package t3.eldanex.mongodb.sql.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.sql.parse.schema.NamespaceContext;

class SqlCompletionProcessorTest {

	@Test
	void proposesKeywordsMatchingTheWordAtTheCaret() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TextViewer viewer = new TextViewer(shell, SWT.NONE);
			viewer.setDocument(new Document("select * fr"));
			ICompletionProposal[] proposals = new SqlCompletionProcessor(
					new SqlMetadataProvider(new NamespaceContext(null)), true).computeCompletionProposals(viewer, 11);
			List<String> names = Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList();
			assertEquals(List.of("FROM"), names);
			Document doc = new Document("select * fr");
			// Applied to a separate document holding the same text, so the proposal must carry its
			// own replacement range instead of reading the viewer.
			proposals[0].apply(doc);
			assertEquals("select * FROM", doc.get());
		} finally {
			shell.dispose();
		}
	}
}
