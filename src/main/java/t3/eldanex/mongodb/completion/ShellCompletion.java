/*
 * Completes a whole shell script with no surrounding code. `create` builds the proposal context
 * from the session settings, and `computeProposals` passes the viewer text to the base class with
 * an empty code prefix and icons turned on.
 */
package t3.eldanex.mongodb.completion;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.utils.shell.help.CollectionInfo;
import t3.utils.shell.help.ProposalContext;
import t3.utils.shell.help.SessionSettings;

/**
 * Completes a whole shell script, as the IntelliShell editor holds it.
 */
public class ShellCompletion extends CompletionProviderBase
{
	private ShellCompletion( ProposalContext context)
	{
		super( new CollectionInfo( null), context);
	}

	public static ShellCompletion create( SessionSettings sessionSettings)
	{
		return new ShellCompletion( ProposalContext.create( sessionSettings));
	}

	@Override
	public ICompletionProposal[] computeProposals( String viewerContent, int startOffset, int completionOffset)
	{
		// With an empty prefix the parsed text is the viewer content from startOffset on, and the
		// caret passed on is completionOffset minus startOffset; for example, start 10 and caret
		// 14 give position 4.
		return computeProposalsWithContext( "", viewerContent, startOffset, completionOffset, true);
	}
}
