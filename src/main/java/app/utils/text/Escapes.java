package app.utils.text;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

/**
 * Escapers for values joined into comma-separated labels: a backslash and a comma are escaped with a backslash.
 */
public final class Escapes {

    /**
     * The backslash is escaped too, so "a,b\c" becomes "a\,b\\c" and splitting on unescaped commas
     * stays unambiguous.
     */
    public static final Escaper LABEL_ESCAPER = Escapers.builder()
            .addEscape('\\', "\\\\")
            .addEscape(',', "\\,")
            .build();

    /**
     * The same instance as LABEL_ESCAPER.
     */
    public static final Escaper escaper = LABEL_ESCAPER;

    private Escapes() {
    }
}
