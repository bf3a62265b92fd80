/*
 * Checks that copying a script job gives new job and unit ids while the copy keeps the script, the
 * query source, its matched connection, its label and a target marked invalid. The test points the
 * settings at a temporary folder and saves a connection named "local" that the unit's source
 * names. It then copies a job with one unit and compares the copy field by field.
 */
package t3.eldanex.gui.script.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.ExportConfig;
import t3.utils.export.source.QuerySource;
import t3.utils.settings.AppSettings;

/**
 * Nothing in the program builds script jobs yet: the job's stored form is tested alone.
 */
class ScriptJobTest {

	/**
	 * JUnit creates this folder for each test; it serves both as the configuration folder and as
	 * the target's export folder.
	 */
	@TempDir
	Path configDir;

	@AfterEach
	void tearDown() {
		// The property is cleared before the reset, undoing both steps the test takes at its
		// start, so later tests don't see this test's folder.
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void copyWithNewIdsRebuildsUnitsFromTheStoredMapAndKeepsAnInvalidTarget() {
		// The property is set before the reset so that the reset settings use the temporary
		// folder.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		// The name "local" matches the connection named by the query source below, and the copy's
		// source id must equal this connection's id.
		Connection2 config = new Connection2();
		config.setName("local");
		ConnectionManager.getInstance().save(config);

		// Connection "local", database "shop" and collection "orders" come back joined as the
		// label "local > shop > orders".
		ScriptUnit unit = ScriptUnit.create(null, new QuerySource("local", "shop", "orders", "{ buyer: 'Bob' }"));
		unit.setScript("db.orders.find()");
		unit.setUnitNumber(1);
		ScriptTarget target = new ScriptTarget(new ExportConfig(configDir.toString(), "orders.txt"));
		// The target keeps its export config but is flagged invalid, and its invalid path is what
		// the display name returns later.
		target.setInvalidPath("/gone/orders.txt");
		target.setValid(false);
		unit.setTarget(target);
		ScriptJob job = new ScriptJob(UUID.randomUUID());
		job.setUnits(List.of(unit));

		ScriptJob copy = job.copyWithNewIds();
		ScriptUnit copied = (ScriptUnit) copy.getUnits().get(0);

		assertNotEquals(job.getJobId(), copy.getJobId());
		assertNotEquals(unit.getUnitId(), copied.getUnitId());
		assertEquals("db.orders.find()", copied.getScript());
		assertEquals("{ buyer: 'Bob' }", copied.getSource().getQueryText());
		assertEquals(config.getId(), copied.getSourceId());
		assertTrue(copied.hasValidSource());
		assertEquals("local > shop > orders", copied.getLabel().describe());
		assertEquals(target, copied.getTarget());
		assertFalse(copied.getTarget().isValid());
		// With the target invalid, an IndexedUnit numbered 1 over the copy takes the invalid path
		// set above as its name.
		assertEquals("/gone/orders.txt", new IndexedUnit(1, copied).getDisplayName());
		assertTrue(copied.describe().contains("local"));
	}
}
