/*
 * Sets up syntax colouring for a Python editor on top of the shared content-assist viewer
 * configuration. Each call to getPresentationReconciler builds a new reconciler that maps four
 * content types to damager-repairers. Comment and string partitions get a ColorScanner, which
 * paints the whole range in one theme colour. Default-type text goes through PythonScanner for
 * colours per token. Theme colours are read during that call, so they stay fixed in the objects it
 * returns.
 */
package t3.utils.n.python;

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

public class PythonConfiguration extends ContentAssistViewerConfiguration
{
	/**
	 * All three arguments go straight to the base class; this class only adds the presentation
	 * setup.
	 */
	public PythonConfiguration(IContentAssistProcessor processor, JsonEditor editor, int document_h)
	{
		super(processor, editor, document_h);
	}
	
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		PresentationReconciler presentationreconciler = new PresentationReconciler();
		// A DefaultDamagerRepairer is both a damager and a repairer, so each instance is
		// registered under both roles for one content type.
		DefaultDamagerRepairer defaultdamagerrepairer = new DefaultDamagerRepairer(new ColorScanner(this, new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
				.getTheme()
				.getTokenColor(EditorTokenType.COMMENT)
				.getRGB())))); 
		
		presentationreconciler.setDamager(defaultdamagerrepairer, PythonPartitionScanner.SINGLELINE_COMMENT);
		presentationreconciler.setRepairer(defaultdamagerrepairer, PythonPartitionScanner.SINGLELINE_COMMENT);
		// Multi-line comments get a separate instance, but it uses the same comment colour as
		// single-line ones.
		DefaultDamagerRepairer multiLineDamager = new DefaultDamagerRepairer(new ColorScanner(this, new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
				.getTheme()
				.getTokenColor(EditorTokenType.COMMENT)
				.getRGB())))); 
		
		presentationreconciler.setDamager(multiLineDamager, PythonPartitionScanner.MULTILINE_COMMENT);
		presentationreconciler.setRepairer(multiLineDamager, PythonPartitionScanner.MULTILINE_COMMENT);
		// Closed-string partitions are painted entirely in the theme's string colour.
		DefaultDamagerRepairer stringDamager = new DefaultDamagerRepairer(new ColorScanner(this, new TextAttribute(ThemeColors.getColor(ThemeManager.getInstance()
				.getTheme()
				.getTokenColor(EditorTokenType.STRING)
				.getRGB())))); 
			
		presentationreconciler.setDamager(stringDamager, PythonPartitionScanner.STRING_CLOSED);
		presentationreconciler.setRepairer(stringDamager, PythonPartitionScanner.STRING_CLOSED);
		// Text outside the three partitions above has the default content type, and PythonScanner
		// splits it into keywords, numbers, punctuation and identifiers.
		DefaultDamagerRepairer defaultRepairer = new DefaultDamagerRepairer(new PythonScanner());
		presentationreconciler.setDamager(defaultRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		presentationreconciler.setRepairer(defaultRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		return presentationreconciler;
	}
	
	
}
