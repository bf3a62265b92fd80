/*
 * Holds one import destination for a source container: database, collection, connection id and
 * insertion mode. It also holds a masking unit whose target is rebuilt whenever the database or
 * collection changes. toMap and fromMap convert the destination to and from a plain map. fromMap
 * fills in empty names, a default insertion mode and a fresh masking unit when entries are missing
 * or unreadable.
 */
package t3.utils.export.dialogs;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedItem;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTarget;
import t3.utils.export.ExportStrategy;
import t3.utils.export.TargetContainer;

public class ImportTarget {
   private final TargetContainer source;
   private String database;
   private String collection;
   private UUID connectionId;
   private ExportStrategy insertionMode;
   /**
    * The constructor creates this with an empty config. setDatabase and setCollection give
    * whichever unit is current at that moment a new MaskingTarget built from the updated names.
    */
   private MaskedItem maskingUnit;

   ImportTarget(TargetContainer source, String database, String collection, UUID connectionId, ExportStrategy insertionMode) {
      this.source = source;
      this.database = database;
      this.collection = collection;
      this.insertionMode = insertionMode;
      this.connectionId = connectionId;
      this.maskingUnit = MaskedItem.create(new MaskingConfig(), "", "");
      this.maskingUnit.setTarget(new MaskingTarget(database, collection, connectionId));
   }

   public TargetContainer getSource() {
      return this.source;
   }

   public String getDatabase() {
      return this.database;
   }

   public void setDatabase(String database) {
      this.database = database;
      this.maskingUnit.setTarget(new MaskingTarget(database, this.collection, this.connectionId));
   }

   public String getCollection() {
      return this.collection;
   }

   public void setCollection(String collection) {
      this.collection = collection;
      this.maskingUnit.setTarget(new MaskingTarget(this.database, collection, this.connectionId));
   }

   public MaskedItem getMaskingUnit() {
      return this.maskingUnit;
   }

   /**
    * Returns this so calls can be chained. The replacement unit keeps its own target until the
    * next setDatabase or setCollection.
    */
   public ImportTarget setMaskingUnit(MaskedItem maskingUnit) {
      this.maskingUnit = maskingUnit;
      return this;
   }

   public ExportStrategy getInsertionMode() {
      return this.insertionMode;
   }

   public void setInsertionMode(ExportStrategy insertionMode) {
      this.insertionMode = insertionMode;
   }

   Map toMap() {
      HashMap map = new HashMap();
      map.put("source", this.source.toMap());
      map.put("database", this.database);
      map.put("collection", this.collection);
      // Stored as the UUID object itself. fromMap casts this entry straight back to UUID.
      map.put("connectionId", this.connectionId);
      // Saved by enum name. fromMap reads it back with valueOf, which throws
      // IllegalArgumentException for an unknown name.
      map.put("insertionMode", this.insertionMode.name());
      map.put("dmUnit", this.maskingUnit.toMap());
      return map;
   }

   static ImportTarget fromMap(Map map) {
      TargetContainer source = TargetContainer.fromMap((Map)map.get("source"));
      // A missing database or collection entry becomes an empty string rather than null.
      String database = Strings.nullToEmpty((String)map.get("database"));
      String collection = Strings.nullToEmpty((String)map.get("collection"));
      UUID connectionId = (UUID)map.get("connectionId");
      // Default used when the map has no insertionMode entry.
      ExportStrategy insertionMode = ExportStrategy.OVERWRITE_EXISTING;
      MaskedItem maskingUnit;
      // Any exception while rebuilding the saved unit is swallowed. maskingUnit then stays null,
      // so the fresh unit made by the constructor is kept below.
      try {
         maskingUnit = MaskedItem.fromMap(new MaskingConfig(), (Map)map.get("dmUnit"));
      } catch (Exception e) {
         maskingUnit = null;
      }

      if (map.get("insertionMode") != null) {
         insertionMode = ExportStrategy.valueOf((String)map.get("insertionMode"));
      }

      ImportTarget target = new ImportTarget(source, database, collection, connectionId, insertionMode);
      if (maskingUnit != null) {
         target.setMaskingUnit(maskingUnit);
      }

      return target;
   }
}
