package app.utils.docsview.tableview;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import t3.utils.docsview.tableview.SortColumn;
import utils.docsview.DocsTableViewState;

/**
 * How a table view node shows its lines: their order, the visible ones (all when none is named), the focused
 * line, the table state, array mode, and the cursor kept for a rebuild.
 */
public class ViewSpec {

	private SortColumn sortColumn;
	private String focusedColumnName;
	private SortDirection sortDirection = SortDirection.Natural;
	private Set<String> visibleColumns = Collections.emptySet();
	private DocsTableViewState state;
	private boolean arrayMode;
	private boolean skipIndexColumn;
	private Cursor2 savedCursor;

	public ViewSpec() {
	}

	private ViewSpec(ViewSpec other) {
		this.sortColumn = other.sortColumn;
		this.focusedColumnName = other.focusedColumnName;
		this.sortDirection = other.sortDirection;
		// The copy shares the visible set, the state and the cursor objects. The set is
		// unmodifiable whenever withVisibleColumns made it.
		this.visibleColumns = other.visibleColumns;
		this.state = other.state;
		this.arrayMode = other.arrayMode;
		this.skipIndexColumn = other.skipIndexColumn;
		this.savedCursor = other.savedCursor;
	}

	public SortDirection getSortState() {
		return sortDirection;
	}

	/**
	 * The names of the visible lines; empty when all are.
	 */
	public Set<String> getColumnState() {
		return visibleColumns;
	}

	public String getFocusedColumnName() {
		return focusedColumnName;
	}

	public Optional<Cursor2> getSavedCursor() {
		return Optional.ofNullable(savedCursor);
	}

	/**
	 * Unlike the with* methods, this changes this spec in place.
	 */
	public void setLayoutState(Cursor2 cursor) {
		this.savedCursor = cursor;
	}

	/**
	 * Whether replays go over the elements of the array at hand.
	 */
	public boolean getReplayOptions() {
		return arrayMode;
	}

	public boolean skipsIndexColumn() {
		return skipIndexColumn;
	}

	public ViewSpec withArrayMode(boolean arrayMode) {
		ViewSpec spec = new ViewSpec(this);
		spec.arrayMode = arrayMode;
		return spec;
	}

	public ViewSpec withSort(SortColumn sortColumn, String focusedColumnName, SortDirection sortDirection) {
		ViewSpec spec = new ViewSpec(this);
		spec.sortColumn = sortColumn;
		spec.focusedColumnName = focusedColumnName;
		spec.sortDirection = sortDirection;
		return spec;
	}

	public ViewSpec withState(DocsTableViewState state) {
		ViewSpec spec = new ViewSpec(this);
		spec.state = state;
		return spec;
	}

	public ViewSpec withVisibleColumns(Set<String> visibleColumns) {
		ViewSpec spec = new ViewSpec(this);
		// The set is copied and made read-only, so the caller's set can change without touching
		// the spec. A null set throws.
		spec.visibleColumns = Collections.unmodifiableSet(new HashSet<>(visibleColumns));
		return spec;
	}

	public Builder toBuilder() {
		return new Builder(this);
	}

	/**
	 * Makes a copy of a spec.
	 */
	public static class Builder {
		private final ViewSpec spec;

		Builder(ViewSpec spec) {
			// The spec is copied on entry, so the source spec stays independent of the builder.
			this.spec = new ViewSpec(spec);
		}

		public ViewSpec build() {
			// Each build returns a fresh copy, so specs built from one builder don't share an
			// object.
			return new ViewSpec(spec);
		}
	}
}
