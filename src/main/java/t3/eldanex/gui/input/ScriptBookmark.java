/*
 * Represents a saved script as a history entry of the script kind, rebuilt from a property map and
 * copyable under a fresh identity. fromMap reads the timestamp, type, description, linked id, name
 * and id from the map and keeps the map itself as the bookmark's properties. duplicate and copy
 * rebuild a bookmark from those properties.
 */
package t3.eldanex.gui.input;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.history.EntryKind;
import t3.eldanex.gui.history.HistoryEntry;
import t3.model.ModelItem;
import t3.model.TypeInfo;
import t3.resources.ItemKind;
import app.utils.ItemNoun;

public class ScriptBookmark extends HistoryEntry {

  public ScriptBookmark(String type, Instant instant) {
    super(type, instant);
  }

  /**
   * A missing id is filled with a random UUID and flagged through bookmarkIdWasGenerated, so the
   * caller can tell the map lacked one.
   */
  public static ScriptBookmark fromMap(Map map, AtomicBoolean bookmarkIdWasGenerated) {
    var date = map.get(timestampKey());
    Instant instant = null;
    // Only a Long timestamp is read, as epoch milliseconds; any other value leaves the instant
    // null.
    if (date instanceof Long) {
      instant = Instant.ofEpochMilli((Long) date);
    }
    var bookmark = new ScriptBookmark(String.valueOf(map.get(scriptType().getSpecificTypeString())), instant);

    // label
    var label = String.valueOf(map.get(descriptionKey()));
    // A blank description gets a numbered label from a shared counter, so each blank entry read
    // gets a distinct number.
    if (StringUtils.isBlank(label)) {
      BookmarkLabels.blankCount++;
      label = "Acme Blank Bookmark Entry " + BookmarkLabels.blankCount;
    }
    bookmark.setDescription(label);

    var materialIdString = (String) map.get(linkedIdKey());
    // A null or empty id string maps to null; any other string must be a valid UUID, or
    // UUID.fromString throws.
    var materialId =
        ((materialIdString != null)) && !materialIdString.isEmpty() ? UUID.fromString(materialIdString) : null;
    bookmark.setLinkedId(materialId);

    var comment = (String) map.get(nameKey());
    bookmark.setName(comment);

    bookmark.setProperties(map);

    // id
    var idString = (String) map.get(uuidKey());
    var id = ((idString != null)) && !idString.isEmpty() ? UUID.fromString(idString) : null;
    if (id == null) {
      id = UUID.randomUUID();
      bookmarkIdWasGenerated.set(true);
    }
    bookmark.setId(id);

    return bookmark;
  }

  public ScriptBookmark duplicate() {
    // The generated-id flag is discarded, because the copy always gets a new random id and no
    // name.
    var duplicate = fromMap(getProperties(), new AtomicBoolean());
    duplicate.setId(UUID.randomUUID());
    duplicate.setName(null);
    return duplicate;
  }

  @Override
  public ItemKind getItemType() {
    return scriptType();
  }

  public static ItemKind scriptType() {
    return ItemKind.SCRIPT;
  }

  @Override
  public EntryKind getKind() {
    return EntryKind.SCRIPT;
  }

  public static ItemNoun scriptDescriptor() {
    return new ItemNoun("script", "scripts");
  }

  @Override
  public ItemNoun getDescriptor() {
    return scriptDescriptor();
  }

  @Override
  public TypeInfo getItemTypeValue() {
    return getItemType();
  }

  public ModelItem copy() {
    return duplicate();
  }
}
