/*
 * Choices for what a new object field starts with, each carrying the description shown to the
 * user.
 */
package t3.eldanex.gui.view;

public enum ObjectContentMode {
    OBJECT_WITH_AUTO_FIELDS("Object with a field per column"),
    EMPTY_OBJECT("Empty object"),
    FINAL_VALUE("Final value"),
    NO_CONTENT("No content yet");

    private final String description;

    private ObjectContentMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
