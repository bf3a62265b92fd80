/*
 * Builds Oracle thin-driver URLs of the form jdbc:oracle:thin:@//host:port/service, with the
 * database used as the service name and null written as empty. The three factories pick ORACLE,
 * ORACLE_12C or ORACLE_12_2C_PLUS and differ only in the SqlFormat passed to the base builder.
 */
package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlConnectionBuilder;
import app.veltavio.SqlFormat;

/**
 * Connections to Oracle Database; the database is the service name.
 */
public class OracleConnectionBuilder extends SqlConnectionBuilder {

    private OracleConnectionBuilder(SqlFormat format) {
        super(format);
    }

    public static OracleConnectionBuilder create() {
        return new OracleConnectionBuilder(SqlFormat.ORACLE);
    }

    public static OracleConnectionBuilder createV12c() {
        return new OracleConnectionBuilder(SqlFormat.ORACLE_12C);
    }

    public static OracleConnectionBuilder createV12_2cPlus() {
        return new OracleConnectionBuilder(SqlFormat.ORACLE_12_2C_PLUS);
    }

    @Override
    public String getUrl() {
        return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + StringUtils.defaultString(database);
    }
}
