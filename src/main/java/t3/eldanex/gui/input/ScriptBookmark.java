package t3.eldanex.gui.input;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.model.CopyableItem;
import t3.model.ItemKind;
import t3.model.ItemType;
import app.utils.NounForms;

public class ScriptBookmark extends t3.eldanex.gui.bookmark.Bookmark {

  public ScriptBookmark(String type, Instant instant) {
    super(type, instant);
  }

  /**
   * Rebuilds a bookmark from its stored map. A missing date leaves the instant null, and a blank
   * label gets a numbered placeholder.
   */
  public static ScriptBookmark fromMap(Map map, AtomicBoolean bookmarkIdWasGenerated) {
    var date = map.get(dateKey());
    Instant instant = null;
    if (date instanceof Long) {
      instant = Instant.ofEpochMilli((Long) date);
    }
    var bookmark = new ScriptBookmark(String.valueOf(map.get(scriptType().getSpecificTypeString())), instant);

    // label
    var label = String.valueOf(map.get(labelKey()));
    if (StringUtils.isBlank(label)) {
      BookmarkLabels.blankCount++;
      label = "Acme Blank Bookmark Entry " + BookmarkLabels.blankCount;
    }
    bookmark.setLabel(label);

    var materialIdString = (String) map.get(materialIdKey());
    var materialId =
        ((materialIdString != null)) && !materialIdString.isEmpty() ? UUID.fromString(materialIdString) : null;
    bookmark.setMaterialId(materialId);

    var comment = (String) map.get(commentKey());
    bookmark.setComment(comment);

    bookmark.assignSystemVariables(map);

    // id
    var idString = (String) map.get(idKey());
    var id = ((idString != null)) && !idString.isEmpty() ? UUID.fromString(idString) : null;
    // A missing id gets a fresh random UUID, and the caller's flag is set so it can persist the
    // new id.
    if (id == null) {
      id = UUID.randomUUID();
      bookmarkIdWasGenerated.set(true);
    }
    bookmark.setId(id);

    return bookmark;
  }

  /**
   * Copies the bookmark through a toMap/fromMap round trip, then gives it a new id and no comment
   * so it stays separate from the source.
   */
  public ScriptBookmark duplicate() {
    var duplicate = fromMap(toMap(), new AtomicBoolean());
    duplicate.setId(UUID.randomUUID());
    duplicate.setComment(null);
    return duplicate;
  }

  @Override
  public ItemType getType() {
    return scriptType();
  }

  public static ItemType scriptType() {
    return ItemType.SCRIPT;
  }

  @Override
  public t3.eldanex.gui.bookmark.BookmarkCategory getCategory() {
    return t3.eldanex.gui.bookmark.BookmarkCategory.SCRIPT;
  }

  public static NounForms scriptDescriptor() {
    return new NounForms("script", "scripts");
  }

  @Override
  public NounForms getDescriptor() {
    return scriptDescriptor();
  }

  @Override
  public ItemKind getTypeKey() {
    return getType();
  }

  @Override
  public CopyableItem copy() {
    return duplicate();
  }
}
