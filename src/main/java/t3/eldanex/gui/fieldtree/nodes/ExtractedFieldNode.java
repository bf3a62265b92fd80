package t3.eldanex.gui.fieldtree.nodes;

import app.utils.document.FieldType;

/**
 * A source field copied into the extraction, optionally converted to another type.
 */
public class ExtractedFieldNode extends FieldNode {

	private FieldType targetType = FieldType.UNKNOWN;

	public ExtractedFieldNode(final String name, final String fieldPath) {
		super(name, fieldPath);
	}

	/**
	 * The type the value is converted to; UNKNOWN keeps the value as it is.
	 */
	public FieldType getTargetType() {
		return targetType;
	}

	public void setTargetType(final FieldType targetType) {
		this.targetType = targetType;
	}

	public String getFullPath() {
		// This is the stored path, the same as getFieldPath; it is not built from the parents.
		return fieldPath;
	}

	/**
	 * Whether the field sits below an unwound array.
	 */
	public boolean isUnwindChild() {
		// Walks every ancestor, so an UnwindNode at any depth counts, not only the direct parent.
		for (FieldNode node = parent; node != null; node = node.getParent()) {
			if (node instanceof UnwindNode) {
				return true;
			}
		}
		return false;
	}
}
