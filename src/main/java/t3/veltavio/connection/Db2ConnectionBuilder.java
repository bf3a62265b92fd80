package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlConnectionBuilder;
import app.veltavio.SqlFormat;

/**
 * Connections to IBM DB2 servers.
 */
public class Db2ConnectionBuilder extends SqlConnectionBuilder {

    /**
     * Private, so instances come only from create().
     */
    private Db2ConnectionBuilder() {
        super(SqlFormat.DB2);
    }

    public static Db2ConnectionBuilder create() {
        return new Db2ConnectionBuilder();
    }

    @Override
    public String getUrl() {
        return "jdbc:db2://" + host + ":" + port + "/" + StringUtils.defaultString(database);
    }
}
