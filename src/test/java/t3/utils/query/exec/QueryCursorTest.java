/*
 * Reads documents from three linked PostgreSQL tables through QueryCursor and checks how joins
 * shape them. connect opens one connection for the class, aborting when no server answers, and
 * rebuilds customers, orders and items with fixed rows; disconnect drops them again. model maps
 * each order to a document: _id and meta come from qc_orders, customer from qc_customers through
 * customer_id, and skus from the qc_items rows whose order_id matches. A model naming a missing
 * column must be refused on open.
 */
package t3.utils.query.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.document.ArrayMode;
import app.utils.document.FieldType;
import app.veltavio.ImportFieldPolicy;
import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ColumnRef;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.DatasetJoin;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.JoinCondition;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.TableDataset;
import t3.utils.transfer.source.ReadException;
import t3.utils.transfer.source.cursor.DataCursor;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connection.PostgresConnectionBuilder;

/**
 * Reads documents from a live PostgreSQL server; its port is set with -Dsql.test.postgres.port
 * (default 5432, on localhost, user postgres, trust login).
 */
class QueryCursorTest {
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

    private static DatabaseConnection connection;

    @BeforeAll
    static void connect() throws SQLException {
        try {
            connection = PostgresConnectionBuilder.create()
                    .port(Integer.getInteger("sql.test.postgres.port", 5432))
                    .database("postgres")
                    .user("postgres")
                    .connect();
        } catch (SQLException e) {
            // Aborting marks the tests as skipped rather than failed, so the class can run where
            // no server is up.
            Assumptions.abort("No PostgreSQL server: " + e.getMessage());
        }
        try (Statement s = connection.getConnection().createStatement()) {
            // Dropping first gives each run empty tables even if an earlier run left them behind.
            s.execute("DROP TABLE IF EXISTS qc_items, qc_orders, qc_customers");
            s.execute("CREATE TABLE qc_customers (id INT PRIMARY KEY, name TEXT)");
            s.execute("CREATE TABLE qc_orders (id INT PRIMARY KEY, customer_id INT REFERENCES qc_customers(id), placed TIMESTAMP, meta JSONB)");
            s.execute("CREATE TABLE qc_items (id INT PRIMARY KEY, order_id INT REFERENCES qc_orders(id), sku TEXT)");
            s.execute("INSERT INTO qc_customers VALUES (1, 'Ann'), (2, 'Bob')");
            // Order 10 has a timestamp, JSON meta and two items. Order 11 belongs to Bob, with one
            // item and no meta. Order 12 belongs to Ann, with no items.
            s.execute("INSERT INTO qc_orders VALUES (10, 1, '2024-01-02 03:04:05', '{\"gift\": true}'), (11, 2, NULL, NULL), (12, 1, NULL, NULL)");
            s.execute("INSERT INTO qc_items VALUES (1, 10, 'A'), (2, 10, 'B'), (3, 11, 'C')");
        }
    }

    @AfterAll
    static void disconnect() throws SQLException {
        if (connection != null) {
            try (Statement s = connection.getConnection().createStatement()) {
                // Turning auto-commit back on commits any open transaction, so the DROP takes
                // effect at once.
                connection.getConnection().setAutoCommit(true);
                s.execute("DROP TABLE IF EXISTS qc_items, qc_orders, qc_customers");
            }
            connection.close();
        }
    }

    private static DatasetModel model() {
        DatasetModel model = new DatasetModel(new TableDataset(null, "public", "qc_orders"));
        ContentNode root = model.getRootContent();
        root.putField("_id", new ColumnNode(new ColumnRef("qc_orders", "id"), "id", FieldType.NUMBER_INT));
        root.putField("customer", new ColumnNode(new ColumnRef("qc_customers", "name"), "name", FieldType.STRING));
        root.putField("meta", new ColumnNode(new ColumnRef("qc_orders", "meta"), "meta", FieldType.OBJECT));
        // Each JoinCondition pairs a column of qc_orders with one of the joined table: customer_id
        // with qc_customers.id here, and id with qc_items.order_id below.
        model.getRoot().getContext().addJoin(new DatasetJoin(new TableDataset(null, "public", "qc_customers"), "qc_orders",
                List.of(new JoinCondition("customer_id", "id"))));

        // This node gathers every matching item row, so one order yields a list of sku values.
        JoinNode items = new JoinNode(new DatasetContext(new TableDataset(null, "public", "qc_items"), "qc_orders",
                List.of(new JoinCondition("id", "order_id"))));
        items.setChild(new ColumnNode(new ColumnRef("qc_items", "sku"), "sku", FieldType.STRING));
        root.putField("skus", items);
        return model;
    }

    @Test
    void readsRowsWithJoinsIntoDocuments() throws Exception {
        List<Document> docs = new ArrayList<>();
        try (QueryCursor cursor = new QueryCursor(connection, model(), POLICY)) {
            cursor.open(text -> { });
            DataCursor rows = cursor.createCursor();
            while (rows.hasNext()) {
                docs.add(rows.next());
            }
        }
        // Rows may arrive in any order, so they are sorted by _id, compared as a double because
        // only Number is known of its type.
        docs.sort((a, b) -> Double.compare(((Number) a.get("_id")).doubleValue(), ((Number) b.get("_id")).doubleValue()));

        assertEquals(3, docs.size());
        // Order 10 joins Ann, its JSONB meta becomes a nested Document and its two items become
        // [A, B]; placed is not mapped, so it is absent.
        assertEquals(new Document("_id", 10).append("customer", "Ann").append("meta", new Document("gift", true))
                .append("skus", List.of("A", "B")), docs.get(0));
        assertEquals(List.of("C"), docs.get(1).get("skus"));
        assertNull(docs.get(1).get("meta"));
        // Order 12 has no items, so skus is an empty list, not missing or null.
        assertEquals(List.of(), docs.get(2).get("skus"));
    }

    @Test
    void refusesModelWithUnknownColumn() throws Exception {
        DatasetModel model = model();
        model.getRootContent().putField("x", new ColumnNode(new ColumnRef("qc_orders", "nope"), "nope", FieldType.STRING));
        try (QueryCursor cursor = new QueryCursor(connection, model, POLICY)) {
            // The missing column qc_orders.nope surfaces from open as a ReadException whose
            // message names the column.
            ReadException e = assertThrows(ReadException.class, () -> cursor.open(text -> { }));
            assertTrue(e.getMessage().contains("nope"));
        }
    }
}
