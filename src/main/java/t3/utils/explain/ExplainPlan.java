package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.ServerConnection.BuildInfo;

/**
 * The query plan read from an answer of the explain command: the stages of the winning plan, as a tree, and the
 * execution totals.
 */
public class ExplainPlan {

	/**
	 * One stage of the plan, with the stages that feed it.
	 */
	public static class Stage {
		private final Document document;
		private final List<Stage> inputs = new ArrayList<>();

		Stage(Document document) {
			this.document = document;
			if (document.get("inputStage") instanceof Document) {
				inputs.add(new Stage((Document) document.get("inputStage")));
			}
			if (document.get("inputStages") instanceof List) {
				for (Object input : (List<?>) document.get("inputStages")) {
					inputs.add(new Stage((Document) input));
				}
			}
		}

		public String getName() {
			return document.getString("stage");
		}

		public Document getDocument() {
			return document;
		}

		public List<Stage> getInputs() {
			return inputs;
		}
	}

	private final Document document;
	private final BuildInfo serverDetails;
	private final Stage root;

	private ExplainPlan(Document document, BuildInfo serverDetails) {
		this.document = document;
		this.serverDetails = serverDetails;
		Document stats = document.get("executionStats", Document.class);
		Document planner = document.get("queryPlanner", Document.class);
		Document stages = stats != null ? stats.get("executionStages", Document.class) : null;
		if ((stages == null || stages.isEmpty()) && planner != null) {
			stages = planner.get("winningPlan", Document.class);
		}
		this.root = stages == null || stages.isEmpty() ? null : new Stage(stages);
	}

	public static ExplainPlan create(Document explain, BuildInfo serverDetails) {
		return new ExplainPlan(explain, serverDetails);
	}

	public boolean isAvailable() {
		return !document.getBoolean("unavailableQueryPlan", false) && root != null;
	}

	/**
	 * The last stage of the winning plan, or null when there is no plan.
	 */
	public Stage getRoot() {
		return root;
	}

	/**
	 * The execution totals (nReturned, executionTimeMillis, totalKeysExamined, totalDocsExamined, ...), empty when
	 * the plan was not executed.
	 */
	public Document getExecutionStats() {
		Document stats = document.get("executionStats", Document.class);
		Document totals = new Document();
		if (stats != null) {
			stats.forEach((key, value) -> {
				if (!(value instanceof Document) && !(value instanceof List)) {
					totals.put(key, value);
				}
			});
		}
		return totals;
	}

	public Document getDocument() {
		return document;
	}

	public String getServerVersion() {
		return serverDetails == null ? null : serverDetails.getVersion();
	}
}
