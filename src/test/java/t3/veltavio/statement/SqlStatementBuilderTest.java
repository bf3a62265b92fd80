/*
 * Checks how each SQL format's statement builder quotes names, qualifies table names, maps
 * abstract SQL types to vendor column types, and turns a select with conditions into parameterized
 * SQL. Builders come from SqlFormat.createStatementBuilder, and use sets the catalog and schema
 * that qualify reads.
 */
package t3.veltavio.statement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.veltavio.select.Conditions;
import t3.veltavio.select.Select;
import t3.veltavio.tosql.SqlType;

class SqlStatementBuilderTest {

    @Test
    void quotesIdentifiersPerDialect() {
        // Each dialect wraps a name in its own quote characters and doubles that character inside
        // the name. MySQL uses backticks, PostgreSQL and Oracle use double quotes, and SQL Server
        // uses brackets, doubling only the closing bracket.
        assertEquals("`my``col`", SqlFormat.MYSQL.createStatementBuilder().quote("my`col"));
        assertEquals("[a]]b]", SqlFormat.MSSQL.createStatementBuilder().quote("a]b"));
        assertEquals("\"a\"\"b\"", SqlFormat.POSTGRE.createStatementBuilder().quote("a\"b"));
        assertEquals("\"Order\"", SqlFormat.ORACLE.createStatementBuilder().quote("Order"));
    }

    @Test
    void qualifiesTablesWithCatalogOnlyWhereTheDialectAddressesIt() {
        SqlStatementBuilder mysql = SqlFormat.MYSQL.createStatementBuilder();
        // MySQL gets no schema here, so the catalog shop qualifies the table.
        mysql.use("shop", null);
        assertEquals("`shop`.`orders`", mysql.qualify("orders"));

        SqlStatementBuilder postgres = SqlFormat.POSTGRE.createStatementBuilder();
        // With a schema given, PostgreSQL qualifies by the schema alone and leaves out the
        // catalog.
        postgres.use("shop", "public");
        assertEquals("\"public\".\"orders\"", postgres.qualify("orders"));
    }

    @Test
    void mapsJsonToNativeTypeOnlyWhereSupported() {
        // The versions here with native JSON get JSON. Base MySQL falls back to LONGTEXT, base
        // PostgreSQL to TEXT shown with a "(JSON)" label, and SQL Server 2016 to NVARCHAR(MAX).
        assertEquals("JSON", SqlFormat.MYSQL_5_7.createStatementBuilder().typeDefinition(SqlType.JSON).getText());
        assertEquals("JSON", SqlFormat.POSTGRE_9_2.createStatementBuilder().typeDefinition(SqlType.JSON).getText());
        assertEquals("LONGTEXT", SqlFormat.MYSQL.createStatementBuilder().typeDefinition(SqlType.JSON).getText());
        assertEquals("TEXT (JSON)", SqlFormat.POSTGRE.createStatementBuilder().typeDefinition(SqlType.JSON).getLabel());
        assertEquals("NVARCHAR(MAX)", SqlFormat.MSSQL_2016.createStatementBuilder().typeDefinition(SqlType.JSON).getText());
    }

    @Test
    void mapsTypesPerVendor() {
        // A twelve-byte binary becomes VARBINARY, BINARY or RAW of length 12 in the vendors that
        // take a length, and BYTEA in PostgreSQL.
        assertEquals("VARBINARY(12)", SqlFormat.MYSQL.createStatementBuilder().typeDefinition(SqlType.VARBINARY12).getText());
        assertEquals("BINARY(12)", SqlFormat.MSSQL.createStatementBuilder().typeDefinition(SqlType.VARBINARY12).getText());
        assertEquals("RAW(12)", SqlFormat.ORACLE_12C.createStatementBuilder().typeDefinition(SqlType.VARBINARY12).getText());
        assertEquals("BYTEA", SqlFormat.POSTGRE.createStatementBuilder().typeDefinition(SqlType.VARBINARY12).getText());
        assertEquals("BIT", SqlFormat.MSSQL.createStatementBuilder().typeDefinition(SqlType.BOOLEAN).getText());
        assertEquals("NUMBER(1)", SqlFormat.ORACLE.createStatementBuilder().typeDefinition(SqlType.BOOLEAN).getText());
        assertEquals("DATETIME(3)", SqlFormat.MYSQL.createStatementBuilder().typeDefinition(SqlType.TIMESTAMP).getText());
        assertEquals("DOUBLE PRECISION", SqlFormat.POSTGRE.createStatementBuilder().typeDefinition(SqlType.DOUBLE).getText());
    }

    @Test
    void selectBindsConditionValuesAsParameters() {
        SqlStatementBuilder builder = SqlFormat.POSTGRE.createStatementBuilder();
        builder.use("shop", "public");
        // Two copies of the same match condition joined by anyOf give two AND groups under OR.
        // Each value becomes a ? placeholder, four in all, in column order.
        String sql = builder.build(Select.of(List.of("id", "name")).from("items")
                .where(Conditions.anyOf(Collections.nCopies(2, Conditions.matching(List.of("order_id", "kind"))))))
                .toSqlString();
        assertEquals("SELECT \"id\", \"name\" FROM \"public\".\"items\" WHERE ((\"order_id\" = ? AND \"kind\" = ?) OR (\"order_id\" = ? AND \"kind\" = ?))", sql);
    }
}
