package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlConnectionBuilder;
import app.veltavio.SqlFormat;

/**
 * Connections to PostgreSQL servers.
 */
public class PostgresConnectionBuilder extends SqlConnectionBuilder {

    private PostgresConnectionBuilder(SqlFormat format) {
        super(format);
    }

    public static PostgresConnectionBuilder create() {
        return new PostgresConnectionBuilder(SqlFormat.POSTGRE);
    }

    public static PostgresConnectionBuilder createV92() {
        return new PostgresConnectionBuilder(SqlFormat.POSTGRE_9_2);
    }

    @Override
    public String getUrl() {
        return "jdbc:postgresql://" + host + ":" + port + "/" + StringUtils.defaultString(database);
    }
}
