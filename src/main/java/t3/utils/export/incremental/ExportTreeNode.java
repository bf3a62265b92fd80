package t3.utils.export.incremental;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;

/**
 * A row of the export units list: a unit or one line of a unit's query.
 */
public interface ExportTreeNode {

	String getLabel();

	StyledString getStyledLabel();

	String getDetail();

	String getKind();

	String getLocation();

	String getStatusText();

	StyledString getStatusStyledText();

	String getFormatName();

	boolean isStale();

	boolean isLeaf();

	/**
	 * This defaults to false to match getChildren's null; override both together.
	 */
	default boolean hasChildren() {
		return false;
	}

	/**
	 * The rows below this one, or null for none.
	 */
	default List getChildren() {
		return null;
	}
}
