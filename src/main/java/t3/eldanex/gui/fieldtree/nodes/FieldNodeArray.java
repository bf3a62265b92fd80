package t3.eldanex.gui.fieldtree.nodes;

/**
 * The root of an extraction: the target array that the extracted fields are written into.
 */
public class FieldNodeArray extends FieldNode {

	public FieldNodeArray(final String arrayPath) {
		super("", arrayPath);
	}

	@Override
	public String getQualifiedName() {
		// Empty, so the fields directly below the root are named from themselves.
		return "";
	}
}
