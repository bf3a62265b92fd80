package t3.report.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.analysis.model.ArrayNode;
import t3.analysis.model.EntryNode;
import t3.analysis.model.TypeNode;

/**
 * One type a field of a report takes; an object holds fields, an array its elements.
 */
public class InstanceNode {

	private final FieldNode field;

	/**
	 * The analysis's type, null for the root document.
	 */
	private final TypeNode type;

	private final List<FieldNode> fields = new ArrayList<>();

	private final List<Consumer<InstanceNode>> listeners = new ArrayList<>();

	InstanceNode(final ReportModel model, final FieldNode field, final TypeNode type) {
		this.field = field;
		this.type = type;
		if (type != null) {
			model.countInstance();
		}
		if (type instanceof EntryNode) {
			for (t3.analysis.model.FieldNode child : ((EntryNode) type).getEntries()) {
				fields.add(new FieldNode(model, field, this, child));
			}
		} else if (type instanceof ArrayNode) {
			for (Object item : ((ArrayNode) type).getItems()) {
				fields.add(new FieldNode(model, field, this, (t3.analysis.model.FieldNode) item));
			}
		}
	}

	public FieldNode getField() {
		return field;
	}

	public String getTypeName() {
		return type == null ? "Object" : type.getName();
	}

	public String getComment() {
		return type == null ? "" : type.getComment();
	}

	/**
	 * The share of the field's occurrences with this type, from 0 to 1.
	 */
	public double getProbability() {
		return type == null ? 1 : type.getProbability();
	}

	/**
	 * The share of the analyzed documents with a value of this type in the field, from 0 to 1.
	 */
	public double getDocumentProbability() {
		return type == null ? 1 : type.getGlobalProbability();
	}

	/**
	 * The fields of an object, the elements of an array; empty for other types.
	 */
	public List<FieldNode> getFields() {
		return fields;
	}

	/**
	 * Adds a listener told when the instance's values change; the values of a finished analysis do not change.
	 */
	public void addListener(final Consumer<InstanceNode> listener) {
		listeners.add(listener);
	}
}
