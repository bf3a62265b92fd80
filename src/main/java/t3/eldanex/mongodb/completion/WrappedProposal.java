/*
 * Wraps two CompletionProposals for one candidate, a primary and an alternate, and adds the rank
 * and score that CompletionSupport sorts by plus a prebuilt styled label. Display text, image,
 * context information and additional info always come from the primary. Applying through the
 * viewer chooses one variant from the key modifier mask and remembers it, so getSelection places
 * the cursor as the applied variant defines.
 */
package t3.eldanex.mongodb.completion;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class WrappedProposal implements ICompletionProposal, ICompletionProposalExtension2, ICompletionProposalExtension4, ICompletionProposalExtension6
{
	private final int rank;

	private final int score;

	private final StyledString styledDisplay;

	private final CompletionProposal proposal;
	private final CompletionProposal alternateProposal;

	/**
	 * Null until apply is called with a viewer; while it is null, getSelection falls back to the
	 * primary.
	 */
	private CompletionProposal appliedProposal = null;

	WrappedProposal(StyledString styledDisplay, int rank, int score, CompletionProposal proposal, CompletionProposal alternateProposal)
	{
		this.rank = rank;
		this.score = score;
		this.proposal = proposal;
		this.alternateProposal = alternateProposal;
		this.styledDisplay = styledDisplay;
	}

	public int getRank()
	{
		return rank;
	}

	public int getScore()
	{
		return score;
	}

	@Override
	public void apply(IDocument document)
	{
		// This plain form always applies the primary and does not record it as the applied
		// proposal.
		proposal.apply(document);
	}

	@Override
	public Point getSelection(IDocument document)
	{
		if( appliedProposal != null) return appliedProposal.getSelection(document);
		return proposal.getSelection(document);
	}

	@Override
	public String getAdditionalProposalInfo()
	{
		return proposal.getAdditionalProposalInfo();
	}

	@Override
	public String getDisplayString()
	{
		return proposal.getDisplayString();
	}

	@Override
	public Image getImage()
	{
		return proposal.getImage();
	}

	@Override
	public IContextInformation getContextInformation()
	{
		return proposal.getContextInformation();
	}

	@Override
	public boolean validate(IDocument document, int offset, DocumentEvent event)
	{
		return false;
	}

	@Override
	public boolean isAutoInsertable()
	{
		// Lets the assistant insert this proposal directly when it is the only one, provided auto
		// insertion is enabled on the assistant.
		return true;
	}

	@Override
	public StyledString getStyledDisplayString()
	{
		return styledDisplay;
	}

	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		// Any bit of 0x50000 set in the state mask selects the alternate, which replaces the whole
		// token's length; otherwise the primary is applied.
		if ((stateMask & 0x50000) > 0) {
		   appliedProposal = alternateProposal;
		   alternateProposal.apply(viewer.getDocument());
		} else {
			appliedProposal = proposal;
		   proposal.apply(viewer.getDocument());
		}
	}

	@Override
	public void selected(ITextViewer viewer, boolean smartToggle) {
	}

	@Override
	public void unselected(ITextViewer viewer) {
	}
}
