/*
 * Builds completion proposals for an aggregation stage editor. It assembles a shell-style
 * aggregate call from the enabled pipeline stages and passes it to computeProposalsWithContext,
 * inherited from CompletionProviderBase, together with the editor text closed by "\n]);". The
 * database name, collection name and pipeline are read through suppliers on every request, so each
 * request uses whatever the suppliers return at that moment.
 */
package t3.eldanex.mongodb.completion;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.eldanex.gui.results.DataItemNode;
import t3.utils.shell.help.CollectionInfo;
import t3.utils.shell.help.ProposalContext;
import t3.utils.shell.help.SessionSettings;

public class AggregateCompletion extends CompletionProviderBase
{
	private final Supplier databaseSupplier;
	private final Supplier collectionSupplier;
	/**
	 * Must yield a Pair whose first value is an Integer count and whose second is a List of
	 * DataItemNode; computeProposals and buildAggregatePipeline cast to exactly these types, so
	 * anything else throws ClassCastException.
	 */
	private final Supplier pipelineSupplier;

	public AggregateCompletion(CollectionInfo liveQuerySettings, SessionSettings sessionSettings, Supplier databaseSupplier, Supplier collectionSupplier, Supplier pipelineSupplier)
	{
		super( liveQuerySettings, ProposalContext.create( sessionSettings));
		this.databaseSupplier = databaseSupplier;
		this.collectionSupplier = collectionSupplier;
		this.pipelineSupplier = pipelineSupplier;
	}

	private static String buildAggregatePipeline( Pair pipeline, String databaseName, String collectionName 	)
	{
		// The count, not the list size, bounds the loop below. A count larger than the list makes
		// get throw IndexOutOfBoundsException, and a count of zero or less emits only the call
		// header.
		Integer pipelineSize = (Integer) pipeline.getFirst();
		List<DataItemNode> pipelineElements = (List<DataItemNode>) pipeline.getSecond();
		StringBuilder content = new StringBuilder( String.format( "db.getSiblingDB(\"%s\").getCollection(\"%s\").aggregate([\n",
		                                                          databaseName,
		                                                          collectionName));
		for( int i = 0; i <= pipelineSize -1 ; i++)	{
			DataItemNode node = pipelineElements.get( i);
			if( node.isEnabled()) content.append( "{").append( node.getOperator()).append( " : ").append( node.getBody()).append( "\n},");
		}
		return content.toString();
	}


	@Override
	public ICompletionProposal[] computeProposals( final String viewerContent, int startOffset, int offset) {
		String targetPath = buildAggregatePipeline( (Pair) pipelineSupplier.get(),
		                                            (String) databaseSupplier.get(),
		                                            (String) collectionSupplier.get());
		return computeProposalsWithContext( targetPath, viewerContent + "\n]);", startOffset, offset, true);
	}
}
