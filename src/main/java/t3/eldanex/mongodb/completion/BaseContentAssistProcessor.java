/*
 * Acts as a content assist processor that proposes nothing by itself and only decides which typed
 * characters open proposals automatically; subclasses override the compute methods. When
 * auto-activation is off, both trigger sets are empty, so proposals appear only on explicit
 * request.
 */
package t3.eldanex.mongodb.completion;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class BaseContentAssistProcessor implements IContentAssistProcessor
{
	/**
	 * Gives the document offset where the completion context begins; subclasses read it on each
	 * request and cast the value to int.
	 */
	protected final Supplier offsetSupplier;

	public BaseContentAssistProcessor( boolean showProposalsOnTyping, Supplier offsetSupplier) {
		autoActivate = showProposalsOnTyping;
		this.offsetSupplier = offsetSupplier;
	}

	private boolean autoActivate;
	/**
	 * Typing '.', '_', '$', '#' or any ASCII letter can open the proposal list while
	 * auto-activation is on.
	 */
	private static final char[] proposalActivationChars = "._$#abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final char[] contextActivationChars = new char[0];
	private static final char[] noActivationChars = new char[0];

	public boolean isAutoActivate()
	{
		return autoActivate;
	}

	public void setAutoActivate( boolean autoActivate)
	{
		this.autoActivate = autoActivate;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals( ITextViewer viewer, int offset)
	{return new ICompletionProposal[0];}

	@Override
	public IContextInformation[] computeContextInformation( ITextViewer viewer, int offset)
	{return new IContextInformation[0];}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{return isAutoActivate() ? proposalActivationChars : noActivationChars;}

	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{return isAutoActivate() ? contextActivationChars : noActivationChars;}

	@Override
	public String getErrorMessage()
	{return null;}

	@Override
	public IContextInformationValidator getContextInformationValidator()
	{return null;}
}
