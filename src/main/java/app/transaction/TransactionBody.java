/*
 * Work run by TransactionManager.runInTransaction inside one transaction, returning nothing.
 */
package app.transaction;

import java.sql.SQLException;

public interface TransactionBody {
    void run() throws SQLException;
}
