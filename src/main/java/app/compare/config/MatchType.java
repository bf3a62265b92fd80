/*
 * Match modes for field filters, with display labels from toString that fromString reads back.
 */
package app.compare.config;

public enum MatchType {
    ABSOLUTE_PATH,
    ANY_OCCURRENCE,
    N_A;

    @Override
    public String toString() {
        if (this == ABSOLUTE_PATH) {
            return "Absolute Path";
        } else if (this == ANY_OCCURRENCE) {
            return "Any Occurrence";
        } else if (this == N_A) {
            return "n/a";
        } else {
            return super.toString();
        }
    }

    /**
     * Inverts toString by matching display labels only; constant names such as ABSOLUTE_PATH, null
     * and any other text give N_A.
     */
    public static MatchType fromString(String s) {

        if (ABSOLUTE_PATH.toString().equals(s)) {
            return ABSOLUTE_PATH;
        } else if (ANY_OCCURRENCE.toString().equals(s)) {
            return ANY_OCCURRENCE;
        } else {
            return N_A;
        }
    }
}
