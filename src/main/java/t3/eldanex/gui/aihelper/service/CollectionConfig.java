package t3.eldanex.gui.aihelper.service;

import t3.eldanex.gui.aihelper.model.QuestionRequest;
import t3.utils.connman.ServerConnection;

/**
 * A service that answers the AI helper's questions, built from the AI helper settings.
 */
public abstract class CollectionConfig {

	protected ServerConnection connection;
	protected String database;
	/**
	 * True by default, so the conversation is kept until a caller turns this off.
	 */
	protected boolean enabled = true;

	/**
	 * Whether the service sends the conversation so far with each question.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The connection and database the questions are about.
	 */
	public void setSource(ServerConnection connection, String database) {
		// Only stored for subclasses; changing the source does not reset the conversation.
		this.connection = connection;
		this.database = database;
	}

	/**
	 * Forgets the conversation so far.
	 */
	public abstract void reset();

	/**
	 * Builds the client again from the current settings.
	 */
	public abstract void refresh();

	/**
	 * Sends the question with its system prompt and returns the answer (markdown).
	 */
	public abstract String ask(QuestionRequest request);
}
