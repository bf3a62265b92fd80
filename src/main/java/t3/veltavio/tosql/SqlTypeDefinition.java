package t3.veltavio.tosql;

/**
 * The column type text of a SqlType in one dialect, with the label shown to the user (the text
 * itself unless given).
 */
public class SqlTypeDefinition {
    private final SqlType type;
    private final String text;
    private final String label;

    public SqlTypeDefinition(SqlType type, String text) {
        // Label equals the text; the other constructor lets them differ, as for JSON stored as
        // text.
        this(type, text, text);
    }

    public SqlTypeDefinition(SqlType type, String text, String label) {
        this.type = type;
        this.text = text;
        this.label = label;
    }

    public SqlType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Returns the label, not the column text, so concatenation shows what the user sees rather
        // than the DDL.
        return label;
    }
}
