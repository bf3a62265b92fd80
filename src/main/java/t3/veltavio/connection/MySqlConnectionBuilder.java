package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlConnectionBuilder;
import app.veltavio.SqlFormat;

/**
 * Connections to MySQL and MariaDB servers, through the MariaDB JDBC driver.
 */
public class MySqlConnectionBuilder extends SqlConnectionBuilder {

    private MySqlConnectionBuilder(SqlFormat format) {
        super(format);
    }

    public static MySqlConnectionBuilder create() {
        return new MySqlConnectionBuilder(SqlFormat.MYSQL);
    }

    public static MySqlConnectionBuilder createV57() {
        return new MySqlConnectionBuilder(SqlFormat.MYSQL_5_7);
    }

    @Override
    public String getUrl() {
        // Uses the MariaDB driver's URL scheme for MySQL too. A null database leaves the path
        // after the slash empty.
        return "jdbc:mariadb://" + host + ":" + port + "/" + StringUtils.defaultString(database);
    }
}
