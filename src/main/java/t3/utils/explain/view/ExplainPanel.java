package t3.utils.explain.view;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import com.mongodb.client.MongoCollection;

import app.utils.NamedThread;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.explain.ExplainMode;
import t3.utils.explain.IoTarget;
import t3.utils.iotarget.CollectionIoTarget;
import t3.utils.iotarget.IndexIoTarget;
import t3.utils.translate.model.AggregateQuery;
import t3.utils.translate.model.FindQuery;
import t3.utils.translate.model.TranslatedQuery;

/**
 * Explains a query on the server and shows the plan: the winning plan's stages and what they read above the server's
 * full answer.
 */
public class ExplainPanel extends Composite {

	private final Label summary;
	private final Label reads;
	private final CodeEditor planText;

	public ExplainPanel(Composite parent, ExplainSource source) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		summary = new Label(this, SWT.WRAP);
		summary.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		reads = new Label(this, SWT.WRAP);
		reads.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		planText = new CodeEditor(this, SWT.NONE, JsonEditorSettings.JAVA_JSON, JsonEditor.READ_ONLY);
		planText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Explains the query in the background and shows the plan when the server answers.
	 */
	public void explain(TranslatedQuery query, ExplainMode mode) {
		summary.setText("Explaining...");
		reads.setText("");
		reads.setToolTipText(null);
		planText.setText("");
		new NamedThread(() -> {
			String stages;
			String plan;
			List<IoTarget> targets = new ArrayList<>();
			try {
				Document explained = run(query, mode);
				stages = "Winning plan: " + describe(winningPlan(explained));
				targets = ioTargets(explained);
				plan = explained.toJson(JsonWriterSettings.builder().indent(true).build());
			} catch (RuntimeException e) {
				stages = "Explain failed: " + e.getMessage();
				plan = "";
			}
			String shownStages = stages;
			String shownPlan = plan;
			String read = targets.isEmpty() ? "" : targets.stream()
					.map(t -> t.getType() + " " + t.getName() + " (" + t.getStart() + "\u2013" + t.getStop() + " ms)")
					.collect(Collectors.joining(", ", "Reads: ", ""));
			String info = targets.stream().map(IoTarget::getInfo).distinct().collect(Collectors.joining("\n\n"));
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					summary.setText(shownStages);
					reads.setText(read);
					reads.setToolTipText(info.isEmpty() ? null : info);
					planText.setText(shownPlan);
					layout(true);
				}
			});
		}, "Explain " + query.getCollectionName()).start();
	}

	static Document run(TranslatedQuery query, ExplainMode mode) {
		MongoCollection<Document> collection = query.getConnection().getDatabase(query.getDatabaseName())
				.getCollection(query.getCollectionName());
		if (query instanceof AggregateQuery) {
			return collection.aggregate(((AggregateQuery) query).getPipeline()).explain(mode.getVerbosity());
		}
		FindQuery find = (FindQuery) query;
		return collection.find(find.getFilter()).projection(find.getProjection()).sort(find.getSort())
				.skip(find.getSkip()).limit(find.getLimit()).explain(mode.getVerbosity());
	}

	/**
	 * The winning plan of a find or of the first stage of an aggregation; null when the answer has none.
	 */
	static Document winningPlan(Document explained) {
		Document planner = planned(explained).get("queryPlanner", Document.class);
		return planner == null ? null : planner.get("winningPlan", Document.class);
	}

	/**
	 * The part of the answer that holds queryPlanner and executionStats: the answer itself for a find, the $cursor of
	 * the first stage of an aggregation.
	 */
	private static Document planned(Document explained) {
		if (explained.get("queryPlanner") == null && explained.get("stages") instanceof java.util.List) {
			Object first = explained.getList("stages", Object.class).get(0);
			Document cursor = first instanceof Document ? ((Document) first).get("$cursor", Document.class) : null;
			return cursor == null ? new Document() : cursor;
		}
		return explained;
	}

	/**
	 * What the plan reads: a collection for each COLLSCAN, an index for each IXSCAN, from the execution stages when the
	 * answer has them, else (or when those name no such stage) from the winning plan.
	 */
	static List<IoTarget> ioTargets(Document explained) {
		Document planned = planned(explained);
		Document planner = planned.get("queryPlanner", Document.class);
		String namespace = planner == null ? null : planner.getString("namespace");
		String collection = namespace == null ? null : namespace.substring(namespace.indexOf('.') + 1);
		Document stats = planned.get("executionStats", Document.class);
		List<IoTarget> targets = new ArrayList<>();
		addTargets(stats == null ? null : stats.get("executionStages", Document.class), collection, targets);
		if (targets.isEmpty()) {
			addTargets(winningPlan(explained), collection, targets);
		}
		return targets;
	}

	private static void addTargets(Document stage, String collection, List<IoTarget> targets) {
		if (stage == null) {
			return;
		}
		// The answer gives a stage no start; its stop is the stage's executionTimeMillisEstimate, 0 when absent
		// (the winning plan of a queryPlanner answer has no times).
		Object millis = stage.get("executionTimeMillisEstimate");
		long stop = millis instanceof Number ? ((Number) millis).longValue() : 0;
		if ("COLLSCAN".equals(stage.getString("stage"))) {
			targets.add(new CollectionIoTarget(collection, 0, stop));
		} else if ("IXSCAN".equals(stage.getString("stage"))) {
			targets.add(new IndexIoTarget(stage.getString("indexName"), 0, stop));
		}
		addTargets(stage.get("queryPlan", Document.class), collection, targets);
		addTargets(stage.get("inputStage", Document.class), collection, targets);
		for (Object input : stage.getList("inputStages", Object.class, List.of())) {
			if (input instanceof Document) {
				addTargets((Document) input, collection, targets);
			}
		}
	}

	/**
	 * The plan's stages from the outermost in, e.g. "PROJECTION <- COLLSCAN".
	 */
	static String describe(Document plan) {
		if (plan == null) {
			return "not given by the server";
		}
		Document inner = plan.get("queryPlan", Document.class);
		if (inner != null) {
			return describe(inner);
		}
		StringBuilder text = new StringBuilder(plan.getString("stage"));
		Document input = plan.get("inputStage", Document.class);
		if (input != null) {
			text.append(" <- ").append(describe(input));
		}
		return text.toString();
	}
}
