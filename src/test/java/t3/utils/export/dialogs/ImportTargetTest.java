/*
 * Checks that an ImportTarget converts to a map and back. The renamed database appears in the
 * masking unit's target entry. A map without insertionMode loads with OVERWRITE_EXISTING. The
 * source config and the masking unit come back equal.
 */
package t3.utils.export.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.utils.export.ExportConfig;
import t3.utils.export.ExportStrategy;

class ImportTargetTest {

	@Test
	void renamedTargetIsSavedWithItsMaskingUnitAndLoadedBack() {
		UUID connectionId = UUID.randomUUID();
		ImportTarget target = new ImportTarget(new ExportConfig("/tmp", "a.json"), "db", "coll", connectionId,
				ExportStrategy.INSERT_WITH_NEW_ID_ON_CLASH);
		target.setDatabase("db2");
		Map map = target.toMap();
		assertEquals(Map.of("database", "db2", "collection", "coll", "connectionId", connectionId),
				((Map) ((Map) map.get("dmUnit")).get("target")));

		// Removing the key tests the default that loading applies.
		map.remove("insertionMode");
		ImportTarget loaded = ImportTarget.fromMap(map);
		assertEquals(ExportStrategy.OVERWRITE_EXISTING, loaded.getInsertionMode());
		assertEquals(new ExportConfig("/tmp", "a.json"), loaded.getSource());
		assertEquals(((Map) map.get("dmUnit")), loaded.getMaskingUnit().toMap());
	}
}
