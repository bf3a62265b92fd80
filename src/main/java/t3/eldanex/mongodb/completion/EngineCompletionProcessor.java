package t3.eldanex.mongodb.completion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.pmw.tinylog.Logger;

import t3.utils.shell.engine.core.CompletionEngine;
import t3.utils.shell.help.ParsedPrefix;

/**
 * Runs a CompletionEngine on the viewer text and turns its ParsedPrefix into sorted proposals.
 */
public class EngineCompletionProcessor extends CompletionSupport
{
	private final CompletionEngine engine;

	public EngineCompletionProcessor( CompletionEngine engine)
	{this.engine = engine;}

	/**
	 * @param graphContent viewer text
	 * @param startOffset offset where the context begins
	 * @param completionOffset offset of the identifier being edited
	 * @return sorted proposals for the identifier at {@code completionOffset}, with icons and signatures
	 */
	public ICompletionProposal[] computeProposals( String graphContent, int startOffset, int completionOffset)
	{
		return computeProposals( graphContent, startOffset, completionOffset, true);
	}

	/**
	 * @param graphContent viewer text
	 * @param startOffset offset where the context begins
	 * @param completionOffset offset of the identifier being edited
	 * @param withIcons whether to load icons, styles and signatures
	 * @return sorted proposals for the identifier at {@code completionOffset}
	 */
	public ICompletionProposal[] computeProposals( String graphContent, int startOffset, int completionOffset, boolean withIcons)
	{
		long before = System.currentTimeMillis();
		final List proposals = new ArrayList<>();

			// The engine sees only the text from startOffset on, so the caret is made relative to
			// it, e.g. 112 - 100 = 12.
			ParsedPrefix entityNames = engine.parsePrefix( graphContent.substring( startOffset), completionOffset - startOffset);
			// A null parse yields an empty array.
			if( entityNames != null)
			{
				// Passing startOffset as the replacement offset maps proposal offsets back onto
				// the full viewer text; no extra alternate length applies here.
				proposals.addAll( createProposals( entityNames, startOffset, 0, withIcons));
				proposals.sort( createComparator());
			}
			long now = System.currentTimeMillis();
			Logger.info( "computeCompletionProposals() took " + (now - before) + "ms");

			return (ICompletionProposal[]) proposals.toArray( new ICompletionProposal[proposals.size()]);
	}
}
