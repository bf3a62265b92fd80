package app.analysis.ui;

import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.analysis.model.PathNode;

/**
 * Text of the Global Probability column: the share of the analyzed documents holding the node, e.g. "42.5 %".
 */
class ProbabilityLabelProvider extends ColumnLabelProvider {
	final ResultPage owner;

	ProbabilityLabelProvider(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof PathNode) {
			// Locale.US keeps a dot as decimal separator: 0.425 prints as 42.5 %. Rows that are
			// not paths stay empty.
			return String.format(Locale.US, "%.1f %%", ((PathNode) element).getGlobalProbability() * 100);
		}
		return "";
	}
}
