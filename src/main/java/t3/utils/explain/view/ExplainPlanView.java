/*
 * Shows an ExplainPlan in three parts: a wrapping message label on top, then a sash with the stage
 * tree on the left and a two-column name/value table on the right. setPlan makes the plan the
 * tree's input, expands every stage and fills the table with the plan's execution totals.
 * Selecting a stage swaps the table to that stage's own fields; clearing the selection brings the
 * totals back. Table rows are the map entries of a Document.
 */
package t3.utils.explain.view;

import java.util.Map;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.explain.ExplainPlan;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shows an explain plan: a message line, the stages of the plan as a tree and the values of the selected stage
 * (the execution totals when no stage is selected).
 */
public class ExplainPlanView extends Composite {

	private final ExplainSource source;
	private final Label message;
	private final TreeViewer stages;
	private final TableViewer details;
	private ExplainPlan plan;

	public ExplainPlanView(Composite parent, ExplainSource source) {
		super(parent, SWT.NONE);
		this.source = source;
		setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).build());

		message = new Label(this, SWT.WRAP);
		message.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

		stages = new TreeViewer(sash, SWT.SINGLE | SWT.BORDER);
		// The tree has one top element, the plan's root stage; a null plan, or one without a root,
		// gives an empty tree. getParent returns null, so stages are only walked from the root
		// down.
		stages.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return input instanceof ExplainPlan && ((ExplainPlan) input).getRoot() != null
						? new Object[] { ((ExplainPlan) input).getRoot() }
						: new Object[0];
			}

			@Override
			public Object[] getChildren(Object element) {
				return ((ExplainPlan.Stage) element).getInputs().toArray();
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return !((ExplainPlan.Stage) element).getInputs().isEmpty();
			}
		});
		stages.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// String.valueOf keeps a stage document that has no "stage" value from failing;
				// such a stage shows as "null".
				return String.valueOf(((ExplainPlan.Stage) element).getName());
			}
		});
		stages.addSelectionChangedListener(e -> {
			Object selected = stages.getStructuredSelection().getFirstElement();
			// An empty selection gives null here, which makes showDetails fall back to the
			// execution totals.
			showDetails(selected instanceof ExplainPlan.Stage ? ((ExplainPlan.Stage) selected).getDocument() : null);
		});

		details = new TableViewer(sash, SWT.BORDER | SWT.FULL_SELECTION);
		details.getTable().setHeaderVisible(true);
		details.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Name", 160, true);
		addColumn("Value", 220, false);
		// SWT needs one weight per sash child, so this call has to come after both the tree and
		// the table exist; 1, 1 splits the width evenly.
		sash.setWeights(1, 1);
	}

	/**
	 * With key true the column shows the entry's name, otherwise its value; a nested Document
	 * value is shown as one-line JSON, anything else through String.valueOf.
	 */
	private void addColumn(String title, int width, boolean key) {
		TableViewerColumn column = new TableViewerColumn(details, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
				Object value = key ? entry.getKey() : entry.getValue();
				return value instanceof Document ? ((Document) value).toJson() : String.valueOf(value);
			}
		});
	}

	public ExplainSource getSource() {
		return source;
	}

	public ExplainPlan getPlan() {
		return plan;
	}

	/**
	 * A null plan is accepted: the tree empties and the table shows no rows.
	 */
	public void setPlan(ExplainPlan plan) {
		this.plan = plan;
		stages.setInput(plan);
		stages.expandAll();
		showDetails(null);
	}

	public void setMessage(String text, Color background) {
		message.setText(text);
		message.setBackground(background);
		layout(true, true);
	}

	/**
	 * Only the table is emptied; the plan, the tree and its selection stay as they are.
	 */
	public void clearDetails() {
		details.setInput(new Object[0]);
	}

	private void showDetails(Document stage) {
		// The choice runs in this order: the selected stage, then the plan's totals, then an empty
		// Document when there is no plan.
		Document values = stage != null ? stage : plan != null ? plan.getExecutionStats() : new Document();
		// The prefix test drops both inputStage and inputStages, whose contents already appear as
		// children in the tree.
		details.setInput(values.entrySet().stream().filter(e -> !e.getKey().startsWith("inputStage")).toArray());
	}
}
