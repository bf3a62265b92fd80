/*
 * Heading depths; each markerLength equals the prefix HeadingParser strips, e.g. 3 for "## ".
 */
package t3.eldanex.gui.markdown.model;

public enum HeadingLevel {
    H1(2),
    H2(3),
    H3(4);

    private final int markerLength;

    HeadingLevel(int markerLength) {
        this.markerLength = markerLength;
    }

    public int markerLength() {
        return markerLength;
    }
}
