package t3.utils.editor.json;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.JsonEditorSettings;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.colorscheme.EditorTokenType;
import t3.utils.gui.theming.ThemeManager;

/**
 * A code editor for JSON or SQL text: a JFace source viewer that colours strings, numbers and the language's
 * keywords.
 */
public class JsonEditor extends Composite {

	/**
	 * Option: the text cannot be edited.
	 */
	public static final int READ_ONLY = 1;

	private final SourceViewer viewer;

	public JsonEditor(Composite parent, int style, JsonEditorSettings settings, int options) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		viewer = new SourceViewer(this, null, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.configure(new Configuration(settings));
		viewer.setDocument(new Document());
		viewer.setEditable((options & READ_ONLY) == 0);
	}

	public SourceViewer getViewer() {
		return viewer;
	}

	public IDocument getDocument() {
		return viewer.getDocument();
	}

	public String getText() {
		return getDocument().get();
	}

	public void setText(String text) {
		getDocument().set(text);
	}

	/**
	 * Replaces the whole text as one edit.
	 */
	public void replaceText(String text) {
		IDocument document = getDocument();
		try {
			document.replace(0, document.getLength(), text);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void selectRange(int offset, int length) {
		viewer.setSelectedRange(offset, length);
		viewer.revealRange(offset, length);
	}

	public void setTabWidth(int width) {
		viewer.getTextWidget().setTabs(width);
	}

	public int getCaretPosition() {
		return viewer.getTextWidget().getCaretOffset();
	}

	public void setCaretPosition(int offset) {
		viewer.getTextWidget().setCaretOffset(offset);
	}

	public void onModify(ModifyListener listener) {
		viewer.getTextWidget().addModifyListener(listener);
	}

	@Override
	public boolean setFocus() {
		return viewer.getTextWidget() != null && viewer.getTextWidget().setFocus();
	}

	private static final class Configuration extends SourceViewerConfiguration {

		private final JsonEditorSettings settings;

		Configuration(JsonEditorSettings settings) {
			this.settings = settings;
		}

		@Override
		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			RuleBasedScanner scanner = new RuleBasedScanner();
			WordRule keywords = new WordRule(new Words(), new Token(null), settings.isIgnoreCase());
			IToken keyword = token(EditorTokenType.KEYWORD);
			settings.getKeywords().forEach(word -> keywords.addWord(word, keyword));
			scanner.setRules(new IRule[] {
					new SingleLineRule("\"", "\"", token(EditorTokenType.STRING), '\\'),
					new SingleLineRule("'", "'", token(EditorTokenType.STRING), '\\'),
					new NumberRule(token(EditorTokenType.NUMBER)),
					keywords });
			PresentationReconciler reconciler = new PresentationReconciler();
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
		}

		private static IToken token(EditorTokenType type) {
			return new Token(new TextAttribute(
					ThemeColors.getColor(ThemeManager.getInstance().getTheme().getTokenColor(type).getRGB())));
		}
	}

	private static final class Words implements IWordDetector {

		@Override
		public boolean isWordStart(char c) {
			return Character.isLetter(c) || c == '_' || c == '$';
		}

		@Override
		public boolean isWordPart(char c) {
			return Character.isLetterOrDigit(c) || c == '_' || c == '$';
		}
	}
}
