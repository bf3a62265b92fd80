package t3.veltavio.connection;

import app.veltavio.SqlConnectionBuilder;
import app.veltavio.SqlFormat;

/**
 * Connections to Microsoft SQL Server.
 */
public class MsSqlConnectionBuilder extends SqlConnectionBuilder {

    private MsSqlConnectionBuilder(SqlFormat format) {
        super(format);
    }

    public static MsSqlConnectionBuilder create() {
        return new MsSqlConnectionBuilder(SqlFormat.MSSQL);
    }

    public static MsSqlConnectionBuilder createV2016() {
        return new MsSqlConnectionBuilder(SqlFormat.MSSQL_2016);
    }

    @Override
    public String getUrl() {
        String url = "jdbc:sqlserver://" + host + ":" + port + ";encrypt=false";
        // An empty database is treated like null: no databaseName property is added at all.
        return database == null || database.isEmpty() ? url : url + ";databaseName=" + database;
    }
}
