package t3.report.model;

import java.util.ArrayList;
import java.util.List;

import t3.analysis.model.CollectionNode;
import t3.analysis.model.TypeNode;

/**
 * A field of a report: where it is and how likely it occurs; its instances are the types it takes.
 */
public class FieldNode {

	private final t3.analysis.model.FieldNode field;

	private final FieldNode parent;

	private final InstanceNode parentInstance;

	private final List<InstanceNode> instances = new ArrayList<>();

	FieldNode(final ReportModel model, final FieldNode parent, final InstanceNode parentInstance, final t3.analysis.model.FieldNode field) {
		this.field = field;
		this.parent = parent;
		this.parentInstance = parentInstance;
		if (field instanceof CollectionNode) {
			// the root document: its instance is the document, holding the top-level fields
			final InstanceNode document = new InstanceNode(model, this, null);
			instances.add(document);
			for (t3.analysis.model.FieldNode child : ((CollectionNode) field).getChildList()) {
				document.getFields().add(new FieldNode(model, this, document, child));
			}
		} else {
			model.countField();
			for (TypeNode type : field.getTypes()) {
				instances.add(new InstanceNode(model, this, type));
			}
		}
	}

	public String getName() {
		return field.getName();
	}

	/**
	 * The field's path from the root document, e.g. "address.city".
	 */
	public String getPath() {
		return field.getPath();
	}

	public String getComment() {
		return field.getComment();
	}

	/**
	 * The field holding this one: the root document for a top-level field; null for the root document.
	 */
	public FieldNode getParent() {
		return parent;
	}

	public boolean isRootDocument() {
		return field instanceof CollectionNode;
	}

	/**
	 * Whether this is the element at one index of an array.
	 */
	public boolean isArrayElement() {
		return !isRootDocument() && field.getField().isIndexed();
	}

	/**
	 * The 1-based index of an array element.
	 */
	public String getIndex() {
		return field.getField().getKey();
	}

	/**
	 * The share of the parent instances holding this field, from 0 to 1.
	 */
	public double getProbability() {
		return isRootDocument() ? 1 : field.getProbability();
	}

	/**
	 * The share of all occurrences of the parent field holding this field, from 0 to 1.
	 */
	public double getProbabilityInArray() {
		return parentInstance == null ? getProbability() : getProbability() * parentInstance.getProbability();
	}

	/**
	 * The share of the analyzed documents holding this field, from 0 to 1.
	 */
	public double getDocumentProbability() {
		return field.getGlobalProbability();
	}

	public List<InstanceNode> getInstances() {
		return instances;
	}
}
