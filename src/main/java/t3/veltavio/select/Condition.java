package t3.veltavio.select;

import java.util.function.UnaryOperator;

/**
 * A WHERE condition whose values are all bound as parameters.
 */
public interface Condition {

    /**
     * The condition's SQL, with column names passed through the quoting function.
     */
    String toSql(UnaryOperator<String> quote);
}
