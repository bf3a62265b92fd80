package t3.utils.editor.widgets;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;

/**
 * A code editor with content assist (Ctrl+Space, or as the user types when the processor says so) and a
 * context menu on its text.
 */
public class CodeEditor extends JsonEditor {

	private final ContentAssistant assistant = new ContentAssistant();
	private final Menu contextMenu;

	public CodeEditor(Composite parent, int style, JsonEditorSettings settings, int options) {
		this(parent, style, settings, options, null);
	}

	public CodeEditor(Composite parent, int style, JsonEditorSettings settings, int options,
			IContentAssistProcessor processor) {
		super(parent, style, settings, options);
		StyledText text = getViewer().getTextWidget();
		contextMenu = new Menu(text);
		text.setMenu(contextMenu);
		if (processor != null) {
			setCompletionProcessor(processor);
			assistant.enableAutoActivation(true);
			assistant.setAutoActivationDelay(300);
			assistant.install(getViewer());
			text.addListener(SWT.KeyDown, e -> {
				if (e.character == ' ' && (e.stateMask & SWT.MOD1) != 0) {
					e.doit = false;
					assistant.showPossibleCompletions();
				}
			});
		}
	}

	public void setCompletionProcessor(IContentAssistProcessor processor) {
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
	}

	public Menu getContextMenu() {
		return contextMenu;
	}

	public void addEditorListener(CaretListener listener) {
		getViewer().getTextWidget().addCaretListener(listener);
	}

	public void setSelectionRange(int start, int end) {
		selectRange(start, end - start);
	}
}
