package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlConnectionBuilder;
import app.veltavio.SqlFormat;

/**
 * Connections to Sybase servers, through the jTDS driver.
 */
public class SybaseConnectionBuilder extends SqlConnectionBuilder {

    private SybaseConnectionBuilder() {
        super(SqlFormat.SYBASE);
    }

    public static SybaseConnectionBuilder create() {
        return new SybaseConnectionBuilder();
    }

    @Override
    public String getUrl() {
        // A null database gives an empty path after the port rather than the text "null".
        return "jdbc:jtds:sybase://" + host + ":" + port + "/" + StringUtils.defaultString(database);
    }
}
