package t3.utils.explain.view;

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
import t3.utils.translate.model.AggregateQuery;
import t3.utils.translate.model.FindQuery;
import t3.utils.translate.model.TranslatedQuery;

/**
 * Explains a query on the server and shows the plan: the winning plan's stages above the server's full answer.
 */
public class ExplainPanel extends Composite {

	private final Label summary;
	private final CodeEditor planText;

	public ExplainPanel(Composite parent, ExplainSource source) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		summary = new Label(this, SWT.WRAP);
		summary.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		planText = new CodeEditor(this, SWT.NONE, JsonEditorSettings.JAVA_JSON, JsonEditor.READ_ONLY);
		planText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Explains the query in the background and shows the plan when the server answers.
	 */
	public void explain(TranslatedQuery query, ExplainMode mode) {
		summary.setText("Explaining...");
		planText.setText("");
		new NamedThread(() -> {
			String stages;
			String plan;
			try {
				Document explained = run(query, mode);
				stages = "Winning plan: " + describe(winningPlan(explained));
				plan = explained.toJson(JsonWriterSettings.builder().indent(true).build());
			} catch (RuntimeException e) {
				stages = "Explain failed: " + e.getMessage();
				plan = "";
			}
			String shownStages = stages;
			String shownPlan = plan;
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					summary.setText(shownStages);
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
		Document planner = explained.get("queryPlanner", Document.class);
		if (planner == null && explained.get("stages") instanceof java.util.List) {
			Object first = explained.getList("stages", Object.class).get(0);
			Document cursor = first instanceof Document ? ((Document) first).get("$cursor", Document.class) : null;
			planner = cursor == null ? null : cursor.get("queryPlanner", Document.class);
		}
		return planner == null ? null : planner.get("winningPlan", Document.class);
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
