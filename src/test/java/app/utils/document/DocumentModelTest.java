/*
 * Covers the document tree model: PathTreeBuilder turns flat dotted keys into nested objects and
 * arrays, and the tests then read, edit, copy and mark that tree. sample builds one document with
 * EXACT array detection. There, keys tags.0 and tags.2 make a three-element array whose gap at
 * index 1 is filled with a NULL element.
 */
package app.utils.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DocumentModelTest {

    /**
     * Anonymous Options giving only the array detection mode and the Mongo flag that
     * PathTreeBuilder is built with.
     */
    private static Options options(ArrayMode mode, boolean mongo) {
        return new Options() {
            @Override
            public ArrayMode getArrayDetectionMode() {
                return mode;
            }

            @Override
            public boolean isMongo() {
                return mongo;
            }
        };
    }

    private static Document2 sample() {
        List<DocumentField> flat = Arrays.asList(
                new DocumentField("_id", FieldType.NUMBER_INT, 7),
                new DocumentField("address.city", FieldType.STRING, "Oslo"),
                new DocumentField("tags.0", FieldType.STRING, "a"),
                new DocumentField("tags.2", FieldType.STRING, "c"));
        Document2 doc = new PathTreeBuilder(options(ArrayMode.EXACT, true)).buildDocument(flat);
        doc.setNodeName("_id");
        return doc;
    }

    @Test
    void dottedKeysBecomeATreeWithPaths() {
        Document2 doc = sample();

        DocumentField city = doc.resolvePathString("address.city");
        assertEquals("Oslo", city.getValue());
        assertEquals("address.city", city.getPath());
        assertSame(doc, city.getRoot());
        ArrayNode tags = (ArrayNode) doc.getChild("tags");
        assertEquals(3, tags.size());
        assertEquals(FieldType.NULL, tags.get(1).getType());
        assertEquals("c", doc.getValueAt("tags.2"));
        assertSame(tags, tags.get(2).getEnclosingArray());
        assertEquals(7, doc.getDocumentId());
        assertTrue(doc.getChild("_id").isIdField());
    }

    @Test
    void invalidKeysAreRefused() {
        PathTreeBuilder builder = new PathTreeBuilder(options(ArrayMode.EXACT, true));
        // Traced: "a" cannot be both a value and the parent of "a.b", and a key starting with $ is
        // refused; the siblings "a.b" and "a.c" pass.
        assertThrows(KeyNameException.class, () -> builder.validateKeys(Arrays.asList("a", "a.b")));
        assertThrows(KeyNameException.class, () -> builder.validateKeys(Arrays.asList("$x")));
        builder.validateKeys(Arrays.asList("a.b", "a.c"));
        // With the Mongo flag off, "a" beside "a.0" is refused as well.
        assertThrows(KeyNameException.class,
                () -> new PathTreeBuilder(options(ArrayMode.EXACT, false)).validateKeys(Arrays.asList("a", "a.0")));
    }

    @Test
    void addRenameAndRemoveFields() {
        Document2 doc = sample();
        DocumentArray address = (DocumentArray) doc.getChild("address");

        // An added child joins the same root and is placed after city, which becomes its previous
        // sibling.
        address.addChild(new DocumentField("zip", FieldType.STRING, "0150"));
        assertSame(doc, address.getChild("zip").getRoot());
        assertSame(address.getChild("city"), address.getPreviousSibling(address.getChild("zip")));

        address.getChild("zip").setName("postcode");
        assertEquals("0150", doc.getValueAt("address.postcode"));
        // Renaming moves the value to the new path; the old path no longer resolves.
        assertNull(doc.resolvePathString("address.zip"));

        DocumentField city = address.getChild("city");
        address.removeField(city);
        assertNull(doc.resolvePathString("address.city"));
        assertNull(city.getParent());

        ArrayNode tags = (ArrayNode) doc.getChild("tags");
        // From [a, null, c], removing index 0 and reindexing moves "c" from tags.2 to tags.1.
        tags.removeElement(0);
        tags.reindex();
        assertEquals("c", doc.getValueAt("tags.1"));
    }

    @Test
    void deepCopyIsIndependent() {
        Document2 doc = sample();
        Document2 copy = doc.deepCopy();

        ((DocumentArray) copy.getChild("address")).removeField("city");
        // Removing city from the copy left the original's city in place, and copied nodes report
        // the copy as their root.
        assertEquals("Oslo", doc.getValueAt("address.city"));
        assertSame(copy, copy.resolvePathString("tags.0").getRoot());
    }

    @Test
    void diffStatusMarksSubtreesAndFindsTheirTop() {
        Document2 doc = sample();
        DocumentField address = doc.getChild("address");
        DocumentField city = doc.resolvePathString("address.city");

        // Marking address also gives city that status, and address is the topmost node sharing it;
        // the root keeps IDENTICAL.
        address.markStatus(DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
        assertEquals(DiffStatus.SOURCE_ONLY_SOURCE_SIDE, city.getMatchMode());
        assertSame(address, city.getTopSameMode());
        assertEquals(DiffStatus.IDENTICAL, doc.getMatchMode());

        // City's own differing status breaks the run, so it has no top node of the same mode.
        city.setDiffStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
        assertNull(city.getTopSameMode());
    }
}
