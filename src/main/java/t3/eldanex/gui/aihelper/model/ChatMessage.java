package t3.eldanex.gui.aihelper.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One message of the AI helper's conversation: a question of the user or an answer (markdown).
 */
public class ChatMessage {
	private String text;
	private final boolean question;
	/**
	 * New messages are markdown.
	 */
	private boolean formatted = true;

	public ChatMessage(String text, boolean question) {
		this.text = text;
		this.question = question;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isQuestion() {
		return question;
	}

	/**
	 * Whether the text is markdown; messages saved before that were plain text.
	 */
	public boolean isFormatted() {
		return formatted;
	}

	/**
	 * The keys must match those read by fromMap.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("text", text);
		map.put("question", question);
		map.put("formatted", formatted);
		return map;
	}

	public static ChatMessage fromMap(Map map) {
		// A missing or non-Boolean "question" reads as an answer.
		ChatMessage message = new ChatMessage((String) map.get("text"), Boolean.TRUE.equals(map.get("question")));
		// A missing "formatted" reads as false, so messages saved before it existed stay plain
		// text. Only new messages default to true.
		message.formatted = Boolean.TRUE.equals(map.get("formatted"));
		return message;
	}
}
