package utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.utils.document.FieldType;

/**
 * The keys from a table view node's source down to a field, outermost first; a path without keys may still name
 * the type of the elements it selects.
 */
public final class FieldPath {

	/**
	 * One instance is shared, because a path cannot change once it is built.
	 */
	private static final FieldPath EMPTY = new FieldPath(Collections.emptyList(), null);

	private final List<ViewColumn> segments;
	private final FieldType elementType;

	private FieldPath(List<ViewColumn> segments, FieldType elementType) {
		// The keys are copied, so later changes to the caller's list never reach the path.
		this.segments = Collections.unmodifiableList(new ArrayList<>(segments));
		this.elementType = elementType;
	}

	public static FieldPath empty() {
		return EMPTY;
	}

	public static FieldPath append(FieldPath path, String name, FieldType type) {
		List<ViewColumn> segments = new ArrayList<>(path.segments);
		segments.add(new ViewColumn(name, type));
		// Appending a key keeps the element type.
		return new FieldPath(segments, path.elementType);
	}

	/**
	 * The path without its first count keys.
	 */
	public static FieldPath skip(FieldPath path, int count) {
		// The count is clamped: a negative count keeps every key, and too large a count keeps
		// none. For a.b.c, skip 2 gives c and skip 5 gives an empty path.
		int from = Math.min(Math.max(0, count), path.segments.size());
		return new FieldPath(path.segments.subList(from, path.segments.size()), path.elementType);
	}

	/**
	 * The path whose leaf takes the given type: its last key, or the element type when it has no keys.
	 */
	public FieldPath withType(FieldType type) {
		if (segments.isEmpty()) {
			// With no keys, the type becomes the element type.
			return new FieldPath(segments, type);
		}
		List<ViewColumn> copy = new ArrayList<>(segments);
		ViewColumn last = copy.get(copy.size() - 1);
		copy.set(copy.size() - 1, new ViewColumn(last.getName(), type));
		return new FieldPath(copy, elementType);
	}

	public int size() {
		return segments.size();
	}

	public boolean isEmpty() {
		return segments.isEmpty();
	}

	public boolean hasFields() {
		return !segments.isEmpty();
	}

	public FieldType getLeafType() {
		// This can be null: when the last key has no type, or when a path without keys names no
		// element type. getElementType gives UNKNOWN instead.
		return segments.isEmpty() ? elementType : segments.get(segments.size() - 1).findType().orElse(null);
	}

	/**
	 * The type of the elements a path without keys selects; UNKNOWN when it names none.
	 */
	public FieldType getElementType() {
		return elementType == null ? FieldType.UNKNOWN : elementType;
	}

	/**
	 * A copy of the keys, for the caller to change.
	 */
	public List<ViewColumn> getSegments() {
		return new ArrayList<>(segments);
	}

	public ViewColumn getSegment(int index) {
		return segments.get(index);
	}

	/**
	 * True when both paths have the same key names, whatever their types.
	 */
	public boolean matches(FieldPath other) {
		if (other == null || other.segments.size() != segments.size()) {
			return false;
		}
		for (int i = 0; i < segments.size(); i++) {
			if (!Objects.equals(segments.get(i).getName(), other.segments.get(i).getName())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FieldPath)) {
			return false;
		}
		FieldPath other = (FieldPath) o;
		// Equal paths need the same names, the same element type and the same key types. matches
		// only compares names.
		if (!matches(other) || elementType != other.elementType) {
			return false;
		}
		for (int i = 0; i < segments.size(); i++) {
			if (!Objects.equals(segments.get(i).findType(), other.segments.get(i).findType())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The key types are left out, and equality implies the same names and element type, so
		// equal paths always hash alike.
		int hash = Objects.hashCode(elementType);
		for (ViewColumn segment : segments) {
			hash = 31 * hash + Objects.hashCode(segment.getName());
		}
		return hash;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (ViewColumn segment : segments) {
			if (text.length() > 0) {
				text.append('.');
			}
			text.append(segment.getName());
		}
		// For keys a and b this gives "a.b". Types are not shown, and a path without keys gives an
		// empty string.
		return text.toString();
	}
}
