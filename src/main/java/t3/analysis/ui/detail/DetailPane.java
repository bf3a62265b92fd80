/*
 * Shows one explorer node at a time: setNode fills the title, path, occurrence line, table and
 * comment from the node, and setResult supplies the document total for the occurrence line. The
 * table lists a field's types with their counts, or a type's value counts. Edits in the comment
 * box are written straight into the shown node, and the Explore button hands the shown node to the
 * listener; both do nothing before a node is shown.
 */
package t3.analysis.ui.detail;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.analysis.model.AnalysisNode;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.PathNode;
import t3.analysis.model.TypeNode;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.widgets.GridDataBuilder;

/**
 * The right-hand pane of the schema explorer: the selected node's path, occurrence, types or most frequent
 * values, and a comment the user keeps on it.
 */
public class DetailPane extends Composite {

	/**
	 * Told when the user asks for the documents of the shown node.
	 */
	public interface Listener {
		void exploreNode(AnalysisNode node);
	}

	private final Listener listener;
	private final Label titleLabel;
	private final Label pathLabel;
	private final Label occurrenceLabel;
	private final Table valuesTable;
	private final Text commentText;
	/**
	 * Null until setResult; while null the occurrence line leaves out the document total.
	 */
	private AnalysisResult result;
	private AnalysisNode node;

	public DetailPane(Composite parent, int style, Listener listener) {
		super(parent, style);
		this.listener = listener;
		setLayout(SimpleGridLayouts.grid(2));

		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Button exploreButton = new Button(this, SWT.PUSH);
		exploreButton.setText("Explore documents");
		exploreButton.addListener(SWT.Selection, e -> {
			if (node != null) {
				this.listener.exploreNode(node);
			}
		});
		pathLabel = new Label(this, SWT.NONE);
		pathLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());
		occurrenceLabel = new Label(this, SWT.NONE);
		occurrenceLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());

		valuesTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		valuesTable.setHeaderVisible(true);
		valuesTable.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, true).create());
		TableColumn valueColumn = new TableColumn(valuesTable, SWT.NONE);
		valueColumn.setText("Value / Type");
		valueColumn.setWidth(220);
		TableColumn countColumn = new TableColumn(valuesTable, SWT.RIGHT);
		countColumn.setText("Count");
		countColumn.setWidth(90);

		Label commentLabel = new Label(this, SWT.NONE);
		commentLabel.setText("Comment:");
		commentLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
		commentText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		commentText.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).hint(SWT.DEFAULT, 60).create());
		// Fires on every keystroke and also when setNode replaces the text, which writes the new
		// node's own comment back to it.
		commentText.addModifyListener(e -> {
			if (node != null) {
				node.setComment(commentText.getText());
			}
		});
	}

	public void setResult(AnalysisResult result) {
		this.result = result;
	}

	/**
	 * Shows the node and puts the cursor in its comment.
	 */
	public void show(PathNode pathNode) {
		setNode(pathNode);
		// Focus moves only after setNode has filled in this node's comment.
		commentText.setFocus();
	}

	public void setNode(AnalysisNode node) {
		// Assigned first so the modify event raised by setting the comment text goes to this node,
		// not the previous one.
		this.node = node;
		NumberFormat numbers = NumberFormat.getNumberInstance(Locale.US);
		titleLabel.setText(node.getName());
		// A type node shows its parent field's path; other nodes get an empty path.
		String path = node instanceof FieldNode ? ((FieldNode) node).getPath()
				: node instanceof TypeNode ? ((FieldNode) ((TypeNode) node).getParentNode()).getPath() : "";
		pathLabel.setText("Path: " + path);
		// Example: a node counted 1234 times with global probability 0.457 in a result of 2700
		// processed documents reads "Found 1,234 times (45.7%) of 2,700 documents".
		String of = result == null ? "" : " of " + numbers.format(result.getProcessedCount()) + " documents";
		String share = node instanceof PathNode
				? String.format(Locale.US, " (%.1f%%)", ((PathNode) node).getGlobalProbability() * 100) : "";
		occurrenceLabel.setText("Found " + numbers.format(node.getCount()) + " times" + share + of);

		// The previous node's rows are cleared before the new ones are added.
		valuesTable.removeAll();
		if (node instanceof FieldNode) {
			for (TypeNode type : ((FieldNode) node).getTypes()) {
				addRow(type.getName(), type.getCount());
			}
		} else if (node instanceof TypeNode) {
			// Keys are shown with String.valueOf, so a null key appears as "null"; rows follow the
			// map's iteration order.
			for (Map.Entry<Object, Long> value : ((TypeNode) node).getValue().getValueCounts().entrySet()) {
				addRow(String.valueOf(value.getKey()), value.getValue());
			}
		}
		commentText.setText(node.getComment());
		// Laid out again because the label texts and table rows changed.
		layout(true, true);
	}

	private void addRow(String text, long count) {
		TableItem item = new TableItem(valuesTable, SWT.NONE);
		// Counts are grouped US-style, e.g. 1234567 as "1,234,567".
		item.setText(new String[] { text, NumberFormat.getNumberInstance(Locale.US).format(count) });
	}
}
