package t3.eldanex.gui.aihelper.model;

import t3.eldanex.gui.fieldtree.ColumnConfig;

/**
 * A question to the AI service with the system prompt that goes before it.
 */
public class QuestionRequest {
	private String systemPrompt;
	private String question;
	/**
	 * Null stands for all fields.
	 */
	private ColumnConfig columnFilter;

	/**
	 * Each with-method overwrites its field and returns this, so calls chain.
	 */
	public QuestionRequest withSystemPrompt(String systemPrompt) {
		this.systemPrompt = systemPrompt;
		return this;
	}

	public QuestionRequest withQuestion(String question) {
		this.question = question;
		return this;
	}

	public String getSystemPrompt() {
		return systemPrompt;
	}

	public String getQuestion() {
		return question;
	}

	/**
	 * The fields the question is limited to, or null for all.
	 */
	public ColumnConfig getColumnFilter() {
		return columnFilter;
	}
}
