package t3.veltavio.tosql;

/**
 * One column of a select list.
 */
public class ProjectionItem {
    private final String column;

    /**
     * The name is unquoted here; SqlStatementBuilder quotes it when it builds the SELECT.
     */
    public ProjectionItem(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }
}
