package t3.utils.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import t3.utils.editor.json.JsonEditor;

/**
 * A source viewer configuration that offers the given processor's proposals as content assist in the editor's
 * default content.
 */
public class ContentAssistViewerConfiguration extends SourceViewerConfiguration {

	private final IContentAssistProcessor processor;
	private final int autoActivationDelay;

	public ContentAssistViewerConfiguration(IContentAssistProcessor processor, JsonEditor editor,
			int autoActivationDelay) {
		this.processor = processor;
		this.autoActivationDelay = autoActivationDelay;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// Without a processor, the viewer gets no content assist at all.
		if (processor == null) {
			return null;
		}
		ContentAssistant assistant = new ContentAssistant();
		// Only the default content type gets proposals.
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		// Delay in milliseconds after an auto-activation character before proposals pop up.
		assistant.setAutoActivationDelay(autoActivationDelay);
		return assistant;
	}
}
