/*
 * Connects JFace content assist to a replaceable CompletionProviderBase. For proposals, it cancels
 * the delegate's earlier work and shows a wait cursor, reading the start offset and widget text on
 * the calling thread. It runs the delegate through ShellProvider.runCancellable with the current
 * cancel token, restores the I-beam cursor, and returns the result only if the widget is still
 * usable at the same caret. Context information calls the delegate directly, without cancellation
 * or cursor changes.
 */
package t3.eldanex.mongodb.completion;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.app.ShellProvider;
import t3.utils.widgets.DisplayDpi;

public class DelegatingContentAssistProcessor extends BaseContentAssistProcessor
{
	private CompletionProviderBase delegate;

	AtomicBoolean cancelToken = new AtomicBoolean( false);


	/**
	 * Creates a processor whose context starts at offset 0.
	 *
	 * @param autoActivate automatically activate the code assist on certain characters
	 */
	public DelegatingContentAssistProcessor( CompletionProviderBase delegate, boolean autoActivate)
	{
		this( delegate, autoActivate, () -> 0);
	}

	public DelegatingContentAssistProcessor( CompletionProviderBase delegate, boolean autoActivate, Supplier offsetSupplier)
	{
		super( autoActivate, offsetSupplier);
		this.delegate = delegate;
	}

	/**
	 * Marks the current token as cancelled for anything still holding it, then installs a fresh
	 * token so later requests are not cancelled by it.
	 */
	public void resetCancelToken() {
		cancelToken.set(true);
		cancelToken = new AtomicBoolean( false);
	}

	public void cancelPending()
	{
		if( delegate != null)
			delegate.cancel();
	}

	private void setBusyCursor(Composite c)
	{
		// Calling setCursor on a disposed widget throws, so both cursor helpers return early in
		// that case.
		if( DisplayDpi.isDisposed( c)) return;
		// Every shell is reset to the arrow first, so only the text widget shows the wait cursor.
		for (Shell shell : Display.getDefault().getShells()) {
			shell.setCursor(Display.getDefault().getSystemCursor( SWT.CURSOR_ARROW));
		}
		c.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT ));
	}

	private void setIdleCursor(Composite c)
	{
		if( DisplayDpi.isDisposed( c)) return;
		c.setCursor(Display.getDefault().getSystemCursor( SWT.CURSOR_IBEAM ));
	}


	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		cancelPending();

		setBusyCursor(viewer.getTextWidget());

		// Starts as an empty array, so no proposals are shown if the task fails or has not stored
		// a value by the time runCancellable returns.
		AtomicReference<ICompletionProposal[]> result = new AtomicReference<>( new ICompletionProposal[0]);

		int startOffset = (int) offsetSupplier.get();
		String viewerContent = viewer.getTextWidget().getText();

		ShellProvider.runCancellable(
			() -> {
			ICompletionProposal[] delegateResult = new ICompletionProposal[0];
			try
			{
				// Any exception, including the one raised when the delegate is null, is logged and
				// leaves the empty result in place.
				delegateResult = delegate.computeProposals( viewerContent, startOffset, offset);
			}
			catch( Exception e)
			{
				Logger.error(e, "Failed to compute completion proposals");
			}
			result.set( delegateResult);
		},
			cancelToken,
			10);

		setIdleCursor(viewer.getTextWidget());

		// drop the result if the widget is gone, lost focus or the caret has moved meanwhile
		return DisplayDpi.isDisposed(viewer.getTextWidget()) || !viewer.getTextWidget().isFocusControl() || viewer.getTextWidget().getCaretOffset() != offset
				  	 ? new ICompletionProposal[0]
				         : result.get();
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		IContextInformation[] result = new IContextInformation[0];
		try
		{
			int startOffset = (int) offsetSupplier.get();
			String viewerContent = viewer.getTextWidget().getText();
			result = delegate.computeContextInformation( viewerContent, startOffset, offset);
		}
		catch( Exception e)
		{
			Logger.error(e, "Failed to compute context informations");
		}
		return result;
	}

	public void setDelegate( CompletionProviderBase delegate)
	{
		this.delegate = delegate;
	}
}
