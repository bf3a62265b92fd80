package t3.eldanex.gui.markdown.parse;

import t3.eldanex.gui.markdown.model.HeadingLevel;

/**
 * Parses markdown heading lines starting with {@code #}.
 *
 * <h3>Supported heading levels</h3>
 * <ul>
 *   <li>{@code # } → {@link HeadingLevel#H1}</li>
 *   <li>{@code ## } → {@link HeadingLevel#H2}</li>
 *   <li>{@code ### } → {@link HeadingLevel#H3}</li>
 * </ul>
 *
 */
public final class HeadingParser {


    /**
     * Attempts to parse the given line as a heading.
     *
     * @param line the input line (may be null)
     * @return the heading result, or {@link HeadingResult#none() empty} if not a heading
     */

    
    public HeadingResult parseHeading(String line) {
        if (line == null) {
            return HeadingResult.none();
        }

        // Longest prefix is checked first; otherwise "### x" would match "# " and keep the extra
        // hashes.
        if (line.startsWith("### ")) {
            return HeadingResult.of(HeadingLevel.H3, line.substring(4));
        }
        if (line.startsWith("## ")) {
            return HeadingResult.of(HeadingLevel.H2, line.substring(3));
        }
        // A bare "#" or a hash without a following space is not a heading.
        if (line.startsWith("# ")) {
            return HeadingResult.of(HeadingLevel.H1, line.substring(2));
        }
        return HeadingResult.none();
    }
}
