/*
 * A three-column grid holding the question text, a Prompt Data button and an Ask button. Asking
 * runs the given ask runnable, from the button, from MOD1 (Ctrl, or Command on macOS) with Enter,
 * or through the editor from getEditor; the keyboard path first checks canRun, which needs
 * sendEnabled and a source database on the owner. sendEnabled is the shared state: setSendEnabled
 * and resetInput change it, and the enabling methods combine it with hasSource. onChange runs
 * whenever the text loses focus.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.input.PromptTab;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The question field with Ask (also Ctrl+Enter and Run Prompt in its context menu) and a button for the prompt's
 * data settings.
 */
class PromptInputPanel extends PromptInput implements PromptTab {

	private final AiHelpComposite owner;
	private final Text questionText;
	private final Button askButton;
	private final Button configButton;
	private final Runnable ask;
	/**
	 * Starts true, so Ask depends only on having a source until resetInput or
	 * setSendEnabled(false) turns it off.
	 */
	private boolean sendEnabled = true;

	PromptInputPanel(AiHelpComposite owner, Composite parent, Runnable ask, Runnable onChange, Runnable openConfig) {
		super(parent, SWT.NONE);
		this.owner = owner;
		this.ask = ask;
		setLayout(GridLayoutBuilder.fillDefaults().setColumns(3).build());
		questionText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		questionText.setMessage("Ask a question about the collection's data");
		// The 48 pixel height hint gives the multi-line field a fixed starting height instead of
		// one that follows its text.
		questionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 48).build());
		questionText.addListener(SWT.KeyDown, event -> {
			if (event.character == SWT.CR && (event.stateMask & SWT.MOD1) != 0) {
				// Cancelling the key keeps Enter from inserting a line break into the question.
				event.doit = false;
				if (getEditor().canRun()) {
					ask.run();
				}
			}
		});
		questionText.addListener(SWT.FocusOut, event -> onChange.run());
		addRunPromptMenu(questionText);
		configButton = new Button(this, SWT.PUSH);
		configButton.setText("Prompt Data...");
		configButton.addListener(SWT.Selection, event -> openConfig.run());
		askButton = new Button(this, SWT.PUSH);
		askButton.setText("Ask");
		askButton.addListener(SWT.Selection, event -> ask.run());
	}

	@Override
	public PromptEditor getEditor() {
		// A new editor object is built on each call; it holds no state and reads sendEnabled and
		// the owner's source at the moment it is asked.
		return new PromptEditor() {
			@Override
			public boolean canRun() {
				return sendEnabled && hasSource();
			}

			@Override
			public void run() {
				ask.run();
			}
		};
	}

	@Override
	String getQuestion() {
		// Trimmed, so a question of only spaces comes back empty; getQuestionText returns the text
		// untouched.
		return questionText.getText().trim();
	}

	@Override
	String getQuestionText() {
		return questionText.getText();
	}

	@Override
	void setQuestion(String question) {
		questionText.setText(question);
	}

	@Override
	void clearQuestion() {
		questionText.setText("");
	}

	@Override
	void setInputEnabled(boolean enabled) {
		questionText.setEnabled(enabled);
	}

	@Override
	void setButtonEnabled(boolean enabled) {
		configButton.setEnabled(enabled);
		// Ask follows both this flag and sendEnabled; the source is checked in setSendEnabled and
		// updateState, not here.
		askButton.setEnabled(enabled && sendEnabled);
	}

	@Override
	void setSendEnabled(boolean enabled) {
		sendEnabled = enabled;
		askButton.setEnabled(enabled && hasSource());
	}

	@Override
	void resetInput() {
		setSendEnabled(false);
	}

	@Override
	void focus() {
		questionText.setFocus();
	}

	@Override
	void refresh() {
		layout(true, true);
	}

	@Override
	void updateState() {
		askButton.setEnabled(sendEnabled && hasSource());
		configButton.setEnabled(hasSource());
	}

	private boolean hasSource() {
		// A source exists once the owner reports a database; null counts as none.
		return owner.getSourceDatabase() != null;
	}
}
