package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Where the user writes the question to the AI helper and sends it.
 */
abstract class PromptInput extends Composite {

	PromptInput(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The question to send, as opposed to the raw text kept in the saved state.
	 */
	abstract String getQuestion();

	/**
	 * The question as typed, for the saved state.
	 */
	abstract String getQuestionText();

	abstract void setQuestion(String question);

	abstract void clearQuestion();

	abstract void setInputEnabled(boolean enabled);

	abstract void setButtonEnabled(boolean enabled);

	/**
	 * The send switch, kept apart from the check for a source.
	 */
	abstract void setSendEnabled(boolean enabled);

	/**
	 * Disables sending while a question is checked and sent.
	 */
	abstract void resetInput();

	abstract void focus();

	abstract void refresh();

	/**
	 * Enables sending when the helper has a source to ask about.
	 */
	abstract void updateState();
}
