/*
 * Maps one SQL result row into a document through field mappings, each naming a column, a target
 * type and a path. Each test builds the mapper with a driver adapter for one SQL format and the
 * same import policy, which turns array detection off with the Mongo flag set. The first test
 * checks the conversion of each column; the second checks that a mapping to an absent column
 * throws.
 */
package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.document.ArrayMode;
import app.utils.document.Document2;
import app.utils.document.FieldType;
import t3.veltavio.connection.DriverAdapter;
import t3.veltavio.mapping.FieldMapping;
import t3.veltavio.result.ColumnValue;
import t3.veltavio.result.ResultRow;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

class DocumentMapperTest {

    private static final ImportFieldPolicy POLICY = new ImportFieldPolicy() {
        @Override
        public ArrayMode getArrayDetectionMode() {
            return ArrayMode.DO_NOT_DETECT;
        }

        @Override
        public boolean isMongo() {
            return true;
        }
    };

    /**
     * The alias is the dotted target path in the document, so "person.name" nests name under
     * person.
     */
    private static FieldMapping field(String column, FieldType type, String path) {
        return new FieldMapping() {
            @Override
            public String getColumnName() {
                return column;
            }

            @Override
            public FieldType getFieldType() {
                return type;
            }

            @Override
            public String getAlias() {
                return path;
            }
        };
    }

    private static ResultRow row() {
        // Names and values are parallel: the i-th name labels the i-th ColumnValue.
        return new ResultRow(List.of("name", "born", "score", "note", "doc"), new ColumnValue[]{
                new ColumnValue(new SqlValue(SqlType.VARCHAR, "Ann")),
                new ColumnValue(new SqlValue(SqlType.TIMESTAMP, new Date(0))),
                new ColumnValue(new SqlValue(SqlType.VARCHAR, "abc")),
                new ColumnValue(new SqlValue(SqlType.VARCHAR, null)),
                new ColumnValue(new SqlValue(SqlType.VARCHAR, "{\"a\": [1, 2]}"))});
    }

    @Test
    void mapsRowToDocumentWithConvertersAndPolicies() throws Exception {
        Document2 doc = new DocumentMapper(new DriverAdapter(SqlFormat.MYSQL)).mapRows(row(), POLICY, List.of(
                field("name", FieldType.STRING, "person.name"),
                field("born", FieldType.STRING, "born"),
                field("score", FieldType.NUMBER, "score"),
                field("note", FieldType.STRING, "note"),
                field("doc", FieldType.OBJECT, "doc")));

        assertEquals("Ann", doc.resolvePathString("person.name").getValue());
        // The TIMESTAMP for epoch zero is written as text because the mapping asks for STRING.
        assertEquals("1970-01-01 00:00:00", doc.resolvePathString("born").getValue());
        // "abc" is no number: the default error handler writes the type's empty value.
        assertEquals(0.0, doc.resolvePathString("score").getValue());
        assertNull(doc.resolvePathString("note").getValue());
        // An OBJECT mapping parses the JSON text into a BSON document equal to the parsed literal.
        assertEquals(org.bson.Document.parse("{\"a\": [1, 2]}"), doc.resolvePathString("doc").getValue());
    }

    @Test
    void failsOnMissingColumn() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> new DocumentMapper(new DriverAdapter(SqlFormat.POSTGRE))
                .mapRows(row(), POLICY, List.of(field("missing", FieldType.STRING, "x"))));
        // The message names the absent column, here "missing".
        assertTrue(e.getMessage().contains("missing"));
    }
}
