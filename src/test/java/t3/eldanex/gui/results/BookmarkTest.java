/*
 * Checks that a Bookmark survives a round trip through its property map and that a copy is a
 * separate entry. Also checks how fromMap fills in a missing id and numbers a blank description.
 * The AtomicBoolean passed to fromMap records whether an id had to be generated.
 */
package t3.eldanex.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class BookmarkTest {

	@Test
	void savedBookmarkLoadsBackAndACopyGetsItsOwnIdentity() {
		Bookmark saved = new Bookmark("[{$match: {a: 1}}]", Instant.ofEpochMilli(1000));
		saved.setDescription("Orders with a");
		saved.setName("orders");
		saved.setUuid(UUID.randomUUID());

		AtomicBoolean generated = new AtomicBoolean();
		Bookmark loaded = Bookmark.fromMap(saved.getProperties(), generated);
		// The uuid was set before saving, so loading must not generate a new one.
		assertFalse(generated.get());
		assertEquals(saved.getProperties(), loaded.getProperties());

		Bookmark copy = loaded.copy();
		// A copy keeps the text but gets a new uuid and no name.
		assertNotEquals(loaded.getUuid(), copy.getUuid());
		assertNull(copy.getName());
		assertEquals("[{$match: {a: 1}}]", copy.getText());
	}

	@Test
	void missingIdIsGeneratedAndBlankDescriptionNumbered() {
		AtomicBoolean generated = new AtomicBoolean();
		// The map has no id and a description of one space. An id must be generated, and the
		// description must end with a space followed by CollectionConfig.blankEntryCount.
		Bookmark loaded = Bookmark.fromMap(Map.of("aggregation", "[]", "description", " "), generated);
		assertTrue(generated.get());
		assertTrue(loaded.getDescription().endsWith(" " + CollectionConfig.blankEntryCount));
	}
}
