package t3.eldanex.gui.fieldtree.nodes;

/**
 * Unwinds an array: one output row per element, the element being named "extractedValue".
 */
public class UnwindNode extends FieldNode {

	public UnwindNode(final String arrayPath) {
		super("extractedValue", arrayPath);
	}

	public String getArrayPath() {
		return fieldPath;
	}

	@Override
	public String getQualifiedName() {
		// Empty, so a field below the element is named "x" rather than "extractedValue.x".
		return "";
	}
}
