/*
 * Builds styled cell text for a search result. The text comes from the function given at
 * construction, and each highlight range of either the value or the key is painted in the theme's
 * highlight colors.
 */
package t3.eldanex.gui.search;

import com.mongodb.Function;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.KeyKind;
import app.utils.SearchResult;
import t3.utils.gui.SortMode;
import t3.utils.gui.ThemeColors;

/**
 * Highlights the matched ranges in a result's key or value text.
 */
class HighlightLabelProvider extends ColumnLabelProvider
		implements IStyledLabelProvider {

	// extracts the displayed text from a result
	Function keyFunction;
	KeyKind styleKind;
	SortMode highlightStyle = new SortMode(null, ThemeColors.getHighlightForeground(), ThemeColors.getHighlightBackground());	

	HighlightLabelProvider(Function keyFunction, KeyKind styleKind) {
		this.keyFunction = keyFunction;
		this.styleKind = styleKind;
	}

	@SuppressWarnings("unchecked")
	@Override
	public StyledString getStyledText(Object element) {
		SearchResult doc = (SearchResult) element;
		StyledString s = new StyledString();
		s.append((String) keyFunction.apply(doc));
		// Only KeyKind.VALUE picks the value highlights; any other kind, including null, uses the
		// key highlights.
		List ranges = (styleKind == KeyKind.VALUE) ? doc.getValueHighlights()
				: doc.getKeyHighlights();
		for (Pair range : (List<Pair>) ranges) {
			int start = (int) range.getFirst();
			// Each pair holds a start and an end offset, so the length is end minus start; for
			// example the pair (4, 9) styles five characters from offset 4.
			int len = (int) range.getSecond() - start;
			s.setStyle(start, len, highlightStyle);
		}
		return s;
	}
};
