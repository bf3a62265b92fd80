/*
 * Checks that OperationHooks.record produces no history entry for an Update when the options
 * enable value-change history, persistence and history filtering.
 */
package t3.history.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import eldanex.gui.ServerFixture;

class OperationHooksTest extends ServerFixture {

	@Test
	void anUpdateIsNotRecordedWhenOnlyDeletesAreRecorded() throws Exception {
		openConnection(standInConnection());
		connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		OperationOptions options = new OperationOptions();
		options.setValueChangeHistory(true);
		options.setPersistHistory(true);
		// With filtering on, an update of shop.items must yield Optional.empty from the record
		// future.
		options.setFilterHistory(true);
		Operation update = new OperationBuilder().connection(connection).database("shop").collection("items")
				.type(OperationType.Update).update(new Document("$set", new Document("qty", 1))).build();

		assertEquals(Optional.empty(), OperationHooks.record(update, Optional.of(options)).get());
	}
}
