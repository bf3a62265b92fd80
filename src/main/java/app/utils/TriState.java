/*
 * Three-valued flag that maps to Boolean, with null standing for MIDDLE; fromBoolean and toBoolean
 * are inverses of each other.
 */
package app.utils;

public enum TriState {
    TRUE, MIDDLE, FALSE;

    public static TriState fromBoolean(Boolean b) {
        if (b == null)
            return MIDDLE;
        else if (b)
            return TRUE;
        else
            return FALSE;
    }

    public Boolean toBoolean() {
        if (this == TRUE)
            return true;
        else if (this == FALSE)
            return false;
        else
            return null;
    }
    // Three-valued logic: AND
    public TriState and(TriState other) {
        if (other == null) {
            return this;
        } else if (this == MIDDLE || other == MIDDLE) {
            return MIDDLE;
        } else {
            // Two definite values keep their value only when they are equal, so TRUE with FALSE
            // gives MIDDLE; a null other returns this unchanged.
            if (this == FALSE && other == FALSE) {
                return FALSE;
            } else if (this == TRUE && other == TRUE) {
                return TRUE;
            } else {
                return MIDDLE;
            }
        }
    }
    // Three-valued logic: AND with default if {@code left} is {@code null}.
    public static TriState and(TriState left, TriState right) {
        // A null left returns right as is, so and(null, null) is null.
        if (left == null)
            return right;
        else
            return left.and(right);
    }
}
