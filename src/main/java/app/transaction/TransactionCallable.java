/*
 * Work run by TransactionManager.callInTransaction whose returned value is handed back after
 * commit.
 */
package app.transaction;

import java.sql.SQLException;

public interface TransactionCallable {
    Object call() throws SQLException;
}
