package t3.utils.tableviews;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The JFace column label provider that the table toolkit's own label providers extend.
 */
public class ColumnLabelProvider2 extends ColumnLabelProvider {
}
