package t3.utils.shell.help;

import java.util.List;

/**
 * What the completion engine read at the caret: the typed part of the token, the whole token, the caret offset,
 * whether a call's parenthesis already follows the token, and the candidates for it.
 */
public class ParsedPrefix {

    /**
     * The token up to the caret; wholeToken also holds the characters after it.
     */
    private final String prefix;
    private final String wholeToken;
    /**
     * The caret position in the script.
     */
    private final int offset;
    private final boolean isStatic;
    /**
     * Held as passed in.
     */
    private final List<CompletionElement> elements;

    public ParsedPrefix(String prefix, String wholeToken, int offset, boolean isStatic, List<CompletionElement> elements) {
        this.prefix = prefix;
        this.wholeToken = wholeToken;
        this.offset = offset;
        this.isStatic = isStatic;
        this.elements = elements;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getWholeToken() {
        return wholeToken;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public List<CompletionElement> getElements() {
        return elements;
    }
}
