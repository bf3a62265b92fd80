package t3.utils.shell.help;

import java.time.ZonedDateTime;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import app.utils.CompletionItem;

/**
 * One completion candidate offered at the caret: its name and type, the text that replaces the typed prefix (with
 * the caret position inside it), the label shown after the name and its help text.
 */
public class CompletionElement {

    /**
     * Marks the caret in a snippet and is removed from the inserted text.
     */
    private static final String CURSOR_MARK = "|";

    private final String name;
    private final String type;
    private final String displayString;
    private final String replacement;
    private final int cursorOffset;
    private final String signature;

    public CompletionElement(String name, String type, String displayString, String replacement, int cursorOffset,
                             String signature) {
        this.name = name;
        this.type = type;
        this.displayString = displayString;
        this.replacement = replacement;
        this.cursorOffset = cursorOffset;
        this.signature = signature;
    }

    /**
     * A candidate for a plain name (a field, collection or database name) inserted as given.
     */
    public static CompletionElement ofName(String name, String type, String replacement) {
        return new CompletionElement(name, type, null, replacement, 0, null);
    }

    /**
     * A candidate for an entry of the shell's completion tables. A snippet's '|' marks the caret; a date hashtag is
     * inserted as the condition of its date range from now; a function without a snippet is inserted with its
     * parentheses and the caret between them when it takes arguments.
     */
    public static CompletionElement of(CompletionItem item) {
        // An empty signature counts as none, so it adds neither a label nor a help line.
        String signature = item.getSignature() == null || item.getSignature().isEmpty() ? null : item.getSignature();
        String replacement = item.getName();
        int cursor = 0;
        if (item.getSnippet() != null) {
            int mark = item.getSnippet().indexOf(CURSOR_MARK);
            replacement = item.getSnippet().replace(CURSOR_MARK, "");
            // Measured back from the end: "find(|)" gives "find()" with cursor 5 - 6 = -1, before
            // the ')'. A snippet without the mark leaves the caret at the end.
            cursor = mark < 0 ? 0 : mark - replacement.length();
        } else if ("hashtag".equals(item.getKind())) {
            // The range is computed from the time the candidate is built.
            replacement = MongoShellCompletions.dateHashtagCondition(item.getName(), ZonedDateTime.now());
        } else if ("function".equals(item.getKind())) {
            replacement = item.getName() + "()";
            // A signature ending "()" means the function takes no arguments, so the caret goes
            // after the parentheses; otherwise -1 puts it between them.
            cursor = signature != null && signature.endsWith("()") ? 0 : -1;
        }
        return new CompletionElement(item.getName(), item.getKind(), signature, replacement, cursor,
                helpText(signature, item.getHelp()));
    }

    private static String helpText(String signature, Document help) {
        StringBuilder text = new StringBuilder();
        if (signature != null) {
            text.append(signature);
        }
        if (help != null) {
            // Each help section follows a blank line after the previous text, and a missing
            // elements list adds nothing.
            for (Document section : help.getList("elements", Document.class, List.of())) {
                if (!text.isEmpty()) {
                    text.append("\n\n");
                }
                text.append(section.getString("value"));
            }
        }
        // null rather than empty when there is neither a signature nor help.
        return text.isEmpty() ? null : text.toString();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The label shown for the candidate, such as its signature; null for none.
     */
    public String getDisplayString() {
        return displayString;
    }

    public String getReplacement() {
        return replacement;
    }

    /**
     * The caret position after insertion, relative to the end of the replacement.
     */
    public int getCursorOffset() {
        return cursorOffset;
    }

    /**
     * The help text: the signature and the description; null for none.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Candidates replace the typed prefix from its start.
     */
    public int getReplacementBaseOffset() {
        return 0;
    }

    /**
     * Candidates carry no label of their own; the proposal list styles the name.
     */
    public StyledString getStyledLabel() {
        return null;
    }
}
