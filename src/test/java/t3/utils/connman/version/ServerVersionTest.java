/*
 * Checks that parsing drops a pre-release suffix and that version checks order by major, then
 * minor, then patch.
 */
package t3.utils.connman.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServerVersionTest {

	@Test
	void comparesByMajorThenMinorThenPatch() {
		ServerVersion server = ServerVersion.parse("5.0.6-rc1");

		assertEquals(ServerVersion.ofPatch(5, 0, 6), server);
		assertTrue(server.isCompatibleWith(ServerVersion.of(4, 4)));
		assertTrue(server.isAtLeast(ServerVersion.of(5, 0, 6)));
		// 5.1 is above 5.0.6 because the minor part decides before the patch is looked at.
		assertFalse(server.isAtLeast(ServerVersion.of(5, 1)));
		// Being below 10.0 shows numeric comparison; as text, "10" would sort before "5".
		assertTrue(server.isBelow(ServerVersion.of(10, 0)));
	}
}
