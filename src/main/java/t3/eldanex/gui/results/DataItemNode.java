package t3.eldanex.gui.results;

/**
 * One stage of an aggregation pipeline: its position, operator (such as "$match"), body text and whether it runs.
 */
public class DataItemNode {

	/**
	 * The stage's position in the pipeline, from 1.
	 */
	final int stageIndex;

	private final String operator;

	private final String body;

	private final boolean enabled;

	/**
	 * Immutable: an edit builds a new node, and a move or renumbering builds one with a new
	 * stageIndex.
	 */
	public DataItemNode(final int stageIndex, final String operator, final String body, final boolean enabled) {
		this.stageIndex = stageIndex;
		this.operator = operator;
		this.body = body;
		this.enabled = enabled;
	}

	public String getOperator() {
		return operator;
	}

	public String getBody() {
		return body;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The operator and the body on one line, e.g. "$match { a: 1 }".
	 */
	public String getLabel() {
		// Every run of whitespace, newlines included, becomes one space: body "{\n\n}" gives
		// "$match { }".
		return operator + " " + body.replaceAll("\\s+", " ").trim();
	}
}
