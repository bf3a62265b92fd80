package t3.veltavio.select;

import java.util.List;

/**
 * A SELECT of some columns of one table, with an optional condition and a fetch size. The
 * statement builder of a dialect turns it into SQL.
 */
public class Select {
    private final List<String> targets;
    private String table;
    private Condition condition;
    /**
     * -1 until fetchSize is called; this class only stores it.
     */
    private int fetchSize = -1;

    private Select(List<String> targets) {
        this.targets = targets;
    }

    public static Select of(List<String> targets) {
        return new Select(targets);
    }

    /**
     * The setters return this so a select chains as
     * Select.of(columns).from(table).where(condition).
     */
    public Select from(String table) {
        this.table = table;
        return this;
    }

    public Select where(Condition condition) {
        this.condition = condition;
        return this;
    }

    public Select fetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
        return this;
    }

    public List<String> getTargets() {
        return targets;
    }

    public String getTable() {
        return table;
    }

    public Condition getCondition() {
        return condition;
    }

    public int getFetchSize() {
        return fetchSize;
    }
}
