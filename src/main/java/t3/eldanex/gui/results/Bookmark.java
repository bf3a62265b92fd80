/*
 * Builds aggregation-kind history entries from a loosely typed property map. fromMap reads a
 * timestamp, type string, description, linked id, name and UUID. It stores the whole map as the
 * bookmark's properties. copy and duplicate rebuild a bookmark from those stored properties, so a
 * copy carries the same data except for identity.
 */
package t3.eldanex.gui.results;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.history.EntryKind;
import t3.model.ModelItem;
import t3.model.TypeInfo;
import t3.resources.ItemKind;

public class Bookmark extends t3.eldanex.gui.history.HistoryEntry {

    public Bookmark(final String display, final Instant time) {
        super(display, time);
    }

    /**
     * Builds a bookmark instance from a map instance.
     *
     * @param source The source for loaded properties.
     * @param uuidGenerated Set to true when no UUID was found and a new one was generated.
     * @return A new bookmark instance.
     */
    public static Bookmark fromMap(final Map source, AtomicBoolean uuidGenerated) {

        Instant time = null;
        Object timeObject = source.get(timestampKey());

        // The time stays null unless the stored value is a Long, which is read as epoch
        // milliseconds.
        if (timeObject instanceof Long) {
            time = Instant.ofEpochMilli((Long)timeObject);
        }

        final String type = String.valueOf(source.get(defaultItemType().
                getSpecificTypeString()));
        final Bookmark bookmark = new Bookmark(type, time);

        String descriptionText = String.valueOf(source.get(descriptionKey()));
        if (StringUtils.isBlank(descriptionText)) {
            // The shared static counter is incremented before use, so the first placeholder ends
            // in 1. Every later blank entry across all bookmarks gets the next number.
            descriptionText = "3T Blank Bookmark Entry " +
                    ++CollectionConfig.blankEntryCount;
        }
        bookmark.setDescription(descriptionText);

        final String idText = (String)source.get(linkedIdKey());
        // An absent or empty linked id becomes null. Malformed text makes UUID.fromString throw
        // IllegalArgumentException.
        bookmark.setLinkedId(idText != null && !idText.isEmpty() ?
                UUID.fromString(idText) : null);

        bookmark.setName((String)source.get(nameKey()));

        // Copy across the source properties.
        bookmark.setProperties(source);

        String uuidText = (String)source.get(uuidKey());
        UUID uuid = uuidText != null && !uuidText.isEmpty() ? UUID.fromString(uuidText) : null;
        // With no usable UUID, a random one is assigned, and uuidGenerated is flagged so the
        // caller can tell the loaded data lacked an identity.
        if (uuid == null) {
            uuid = UUID.randomUUID();

            uuidGenerated.set(true);
        }
        bookmark.setUuid(uuid);

        return bookmark;
    }

    public Bookmark copy() {
        // The flag is a throwaway because the UUID is replaced right after. The name is cleared so
        // the copy does not reuse the original's name.
        Bookmark copy = fromMap(getProperties(), new AtomicBoolean());
        copy.setUuid(UUID.randomUUID());
        copy.setName(null);

        return copy;
    }

    @Override
    public ItemKind getItemType() {
        return defaultItemType();
    }

    public static ItemKind defaultItemType() {
        return ItemKind.AGGREGATION;
    }

    @Override
    public EntryKind getKind() {
        return EntryKind.AGGREGATION;
    }

    @Override
    public TypeInfo getItemTypeValue() {
        return getItemType();
    }

    @Override
    public ModelItem duplicate() {
        return copy();
    }
}
