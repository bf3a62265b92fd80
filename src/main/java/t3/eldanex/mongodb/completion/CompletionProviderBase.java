package t3.eldanex.mongodb.completion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

import t3.utils.shell.engine.core.CompletionEngine;
import t3.utils.shell.help.CollectionInfo;
import t3.utils.shell.help.ParsedPrefix;
import t3.utils.shell.help.ProposalContext;

/**
 * Completion for an editor that holds only part of a shell statement: the part is completed inside the shell
 * code that surrounds it.
 */
public abstract class CompletionProviderBase extends CompletionSupport
{
	private final CompletionEngine engine;

	/**
	 * Volatile because cancel may be called from another thread while proposals are computed.
	 */
	private volatile boolean cancelled;

	protected CompletionProviderBase( CollectionInfo liveQuerySettings, ProposalContext context)
	{
		this.engine = new CompletionEngine( context);
	}

	public abstract ICompletionProposal[] computeProposals( String viewerContent, int startOffset, int completionOffset);

	/**
	 * Completes the viewer content from {@code startOffset} on as if it followed {@code codePrefix}.
	 */
	protected ICompletionProposal[] computeProposalsWithContext( String codePrefix, String viewerContent, int startOffset, int completionOffset, boolean withIcons)
	{
		// A cancel made before this call is forgotten; only one made during the computation drops
		// the result.
		cancelled = false;
		// The caret is moved into the joined text. For example, with a 10-character prefix,
		// startOffset 5 and completionOffset 8, it lands at 10 + 8 - 5 = 13.
		ParsedPrefix parsedPrefix = engine.parsePrefix( codePrefix + viewerContent.substring( startOffset),
				codePrefix.length() + completionOffset - startOffset);
		// An input that cannot be parsed gives no proposals.
		if( parsedPrefix == null) return new ICompletionProposal[0];
		List<WrappedProposal> proposals = new ArrayList<>( createProposals( parsedPrefix, startOffset, codePrefix.length(), withIcons));
		proposals.sort( createComparator());
		// Proposals are still built and sorted after a cancel but are then thrown away.
		return cancelled ? new ICompletionProposal[0] : proposals.toArray( new ICompletionProposal[0]);
	}

	public IContextInformation[] computeContextInformation( String viewerContent, int startOffset, int offset)
	{
		// This provider gives no context information.
		return new IContextInformation[0];
	}

	/**
	 * Drops the result of the computation that is running.
	 */
	public void cancel()
	{
		cancelled = true;
	}
}
