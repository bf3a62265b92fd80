package t3.eldanex.gui.fieldtree;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;

/**
 * The fields ticked in the field tree of one source: the columns a saved query shows.
 */
public class ColumnConfig {
	/**
	 * May be null; getTitle then falls back to "Fields".
	 */
	private final AbstractSourceNode source;
	private final List<String> columns;

	public ColumnConfig(AbstractSourceNode source, List<String> columns) {
		this.source = source;
		// The list is kept as passed, not copied.
		this.columns = columns;
	}

	public AbstractSourceNode getSource() { return source; }
	public List<String> getColumns() { return columns; }

	/**
	 * Where the fields come from, or "Fields" when there is no source.
	 */
	public StyledString getTitle() {
		return source == null ? new StyledString("Fields") : source.getStyledLocationText();
	}
}
