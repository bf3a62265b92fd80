/*
 * Sets up syntax colouring for a Ruby editor on top of the shared content-assist viewer
 * configuration. Every call to getPresentationReconciler creates a new reconciler. It registers
 * single-line comment, multi-line comment and closed-string partitions with ColorScanners, which
 * colour a whole partition in one theme colour. Default-type text goes to RubyScanner for colours
 * per token. Colours are looked up from the current theme at that moment.
 */
package t3.utils.n.ruby;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;

import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.colorscheme.EditorTokenType;
import t3.utils.editor.ContentAssistViewerConfiguration;
import t3.utils.editor.json.JsonEditor;

public class RubyConfiguration extends ContentAssistViewerConfiguration
{
	/**
	 * The base class receives every argument unchanged; only the presentation setup is specific to
	 * Ruby.
	 */
	public RubyConfiguration(IContentAssistProcessor processor, JsonEditor editor, int document_h)
	{
		super(processor, editor, document_h);
	}
	
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		PresentationReconciler presentationreconciler = new PresentationReconciler();
		// The same DefaultDamagerRepairer object is registered as damager and as repairer, because
		// it implements both roles for its content type.
		DefaultDamagerRepairer defaultdamagerrepairer = new DefaultDamagerRepairer(new ColorScanner(this, new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
				.getTheme()
				.getTokenColor(EditorTokenType.COMMENT)
				.getRGB())))); 
		
		presentationreconciler.setDamager(defaultdamagerrepairer, RubyPartitionScanner.SINGLELINE_COMMENT);
		presentationreconciler.setRepairer(defaultdamagerrepairer, RubyPartitionScanner.SINGLELINE_COMMENT);
		// A second comment-coloured instance handles the multi-line comment content type.
		DefaultDamagerRepairer multiLineDamager = new DefaultDamagerRepairer(new ColorScanner(this, new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
				.getTheme()
				.getTokenColor(EditorTokenType.COMMENT)
				.getRGB())))); 
		
		presentationreconciler.setDamager(multiLineDamager, RubyPartitionScanner.MULTILINE_COMMENT);
		presentationreconciler.setRepairer(multiLineDamager, RubyPartitionScanner.MULTILINE_COMMENT);
		// Closed-string partitions take the theme's string colour for their full length.
		DefaultDamagerRepairer stringDamager = new DefaultDamagerRepairer(new ColorScanner(this, new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
				.getTheme()
				.getTokenColor(EditorTokenType.STRING)
				.getRGB())))); 
			
		presentationreconciler.setDamager(stringDamager, RubyPartitionScanner.STRING_CLOSED);
		presentationreconciler.setRepairer(stringDamager, RubyPartitionScanner.STRING_CLOSED);
		// Default content type text is split by RubyScanner into strings, comments, keywords,
		// punctuation and identifiers.
		DefaultDamagerRepairer defaultRepairer = new DefaultDamagerRepairer(new RubyScanner());
		presentationreconciler.setDamager(defaultRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		presentationreconciler.setRepairer(defaultRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		return presentationreconciler;
	}
	
	
}
