/*
 * Produces proposals for a find filter editor. It treats the editor text as the argument of a find
 * call on one collection, appends a closing ')', and passes it to computeProposalsWithContext,
 * inherited from CompletionProviderBase.
 */
package t3.eldanex.mongodb.completion;

import java.util.Arrays;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.utils.shell.help.CollectionInfo;
import t3.utils.shell.help.ProposalContext;
import t3.utils.shell.help.SessionSettings;

public class FindCompletion extends CompletionProviderBase
{
	private final String collectionName;

	private FindCompletion( CollectionInfo liveQuerySettings, ProposalContext proposal_context)
	{
		super( liveQuerySettings, proposal_context);
		// The name is read once, at construction, and used for every later request.
		this.collectionName = liveQuerySettings.getCollectionName();
	}

	public static FindCompletion create( CollectionInfo liveQuerySettings, SessionSettings sessionSettings)
	{
		return new FindCompletion( liveQuerySettings, ProposalContext.create( sessionSettings));
	}

	@Override
	public ICompletionProposal[] computeProposals( String viewerContent, int startOffset, int completionOffset)
	{
		return Arrays.stream( computeProposalsWithContext( "db.getCollection(\"" + collectionName + "\").find(",
				        viewerContent + ')', startOffset, completionOffset, true)).toArray( ICompletionProposal[]::new);
	}
}
