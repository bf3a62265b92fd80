/*
 * Checks DatasetModel on a root orders table with an id column, an items array joined on orders.id
 * = items.order_id, and a customers join. Tests cover the versioned map round trip, the columns
 * each table must supply, and pruning joined datasets that no field uses.
 */
package t3.utils.datasets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;

class DatasetModelTest {

    private static DatasetModel model() {
        DatasetModel model = new DatasetModel(new TableDataset("shop", null, "orders"));
        model.getRootContent().putField("id", new ColumnNode(new ColumnRef("orders", "id"), "id", FieldType.NUMBER_INT));

        // Each JoinCondition names the parent column first and the joined column second (id in
        // orders, order_id in items), as the column mappings below confirm.
        DatasetContext items = new DatasetContext(new TableDataset("shop", null, "items"), "orders", List.of(new JoinCondition("id", "order_id")));
        JoinNode join = new JoinNode(items);
        ContentNode item = new ContentNode();
        item.putField("sku", new ColumnNode(new ColumnRef("items", "sku"), "sku", FieldType.STRING));
        join.setChild(item);
        model.getRootContent().putField("items", join);

        model.getRoot().getContext().addJoin(new DatasetJoin(new TableDataset("shop", null, "customers"), "orders",
                List.of(new JoinCondition("customer_id", "id"))));
        return model;
    }

    @Test
    void savesAndLoadsVersionOneMap() {
        DatasetModel model = model();
        Map<String, Object> map = model.toMap();

        assertEquals(1, map.get("version"));
        assertEquals(model, DatasetModel.fromMap(map));
    }

    @Test
    void columnMappingsIncludeJoinKeys() {
        Map<String, Set<String>> mappings = model().getColumnMappings();

        // Join keys count as needed columns even though no field maps them: customer_id for orders
        // and id for customers come only from the customers join.
        assertEquals(Set.of("id", "customer_id"), mappings.get("orders"));
        assertEquals(Set.of("sku", "order_id"), mappings.get("items"));
        assertEquals(Set.of("id"), mappings.get("customers"));
    }

    @Test
    void prunesJoinedDatasetNothingRefersTo() {
        DatasetModel model = model();
        // Mapping a customers column puts that join to use; the added join has no conditions and
        // no field, so pruneUnused removes it and orders, items and customers remain.
        model.getRootContent().putField("customer", new ColumnNode(new ColumnRef("customers", "name"), "name", FieldType.STRING));
        model.getRoot().getContext().addJoin(new DatasetJoin(new TableDataset("shop", null, "unused"), "customers", List.of()));

        assertTrue(model.hasUnusedDatasets());
        model.pruneUnused();
        assertFalse(model.hasUnusedDatasets());
        assertEquals(3, model.getAllDatasets().size());
    }
}
