package utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The base of the column label providers that supply only their own text.
 */
public class BaseLabelProvider extends ColumnLabelProvider {
}
