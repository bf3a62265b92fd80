/*
 * Holds the settings of one comparison: the source and target collection configs, how documents
 * are matched, which fields are compared or ignored, the read batch size and how numbers, floats
 * and nulls are treated. The three constructors chain, each longer one calling the shorter and
 * then overwriting its defaults. toMap writes a version 2 map of strings, booleans and nested
 * maps; fromMap reads that layout back and requires every key it writes except the float
 * tolerance, while fromMapLenient accepts maps with only three keys and fills the rest with
 * defaults. copy is a round trip through toMap and fromMap, and registerConverters sets XStream
 * field aliases.
 */
package app.compare.config;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.collections.MapKeys;
import app.utils.text.Escapes;

/**
 * Holder for all settings that configure a comparison.
 */
public class ComparisonConfig {

  // current version of the map format written by toMap()
  private final static int kN = 2;

  // default match fields: _id only
  public static final FieldFilterList kO = new FieldFilterList();
  // default batch size
  public static final int kP = 1000;
  // default float comparison tolerance
  public static final double kQ = 0.000001;

  static {
    // The default match list holds a single _id filter and is one static instance shared by all
    // configs.
    kO.add(new FieldFilter("_id", MatchType.N_A));
  }

  /**
   * The collection config for the collection to compare on the source.
   */
  private final CollectionConfig kR;
  /**
   * The collection config for the collection to compare on the target.
   */
  private final CollectionConfig kS;
  /**
   * Whether to use field _id to match both. Default is to match on _id.
   */
  private boolean kT;
  /**
   * List of document fields used to match source and target documents.
   */
  private final FieldFilterList kU;
  /**
   * Which fields are included in the comparison, see FieldMode.
   */
  private FieldMode kV;
  /**
   * Fields to compare when the compare mode is SPECIFIC_FIELDS.
   */
  private final FieldFilterList kW;
  /**
   * Fields to ignore when the compare mode is IGNORE_FIELDS.
   */
  private final FieldFilterList kX;
  /**
   * The size of the batches in which documents are read for comparison.
   */
  private int kY;

  /**
   * Whether <code>Integer.valueOf(1)</code> and <code>Double.valueOf(1.0d)</code>
   * should be considered equal
   */
  private boolean kZ;

  /**
   * Whether floats/doubles should be compared with a tolerance or exactly.
   */
  private boolean la;

  /**
   * The tolerance that is used during comparison to check whether float/double are equal. Default value is 10^-6
   */
  private double lb;

  /**
   * Whether to treat a field with null value as missing field (default)
   */
  private boolean lc;

  /**
   * Null filter lists become empty lists, and since kU, kW and kX are final they are never null
   * afterwards. The batch size starts at kP, kZ at false and lc at true; la and lb are not set
   * here and keep the Java defaults false and 0.0, not kQ.
   */
  public ComparisonConfig(CollectionConfig sourceConfig,
      CollectionConfig targetConfig,
      boolean matchOnId,
      FieldFilterList matchFields,
      FieldMode compareMode,
      FieldFilterList compareFields,
      FieldFilterList ignoredFields) {
    this.kR = sourceConfig;
    this.kS = targetConfig;
    this.kT = matchOnId;
    this.kU = (matchFields == null ? new FieldFilterList() : matchFields);
    this.kV = compareMode;
    this.kW = (compareFields == null ? new FieldFilterList() : compareFields);
    this.kX = (ignoredFields == null ? new FieldFilterList() : ignoredFields);
    kY = kP;
    kZ = false;
    lc = true;
  }

  /**
   * Overwrites the defaults of the seven-argument constructor with the given batch size and the
   * number and float settings.
   */
  public ComparisonConfig(CollectionConfig sourceConfig,
      CollectionConfig targetConfig,
      boolean matchOnId,
      FieldFilterList matchFields,
      FieldMode compareMode,
      FieldFilterList comparisonFields,
      FieldFilterList ignoredFields,
      int batchSize,
      boolean numbersEqual,
      boolean compareFloatsWithTolerance,
      double floatComparisonTolerance) {
    this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);
    this.kY = batchSize;
    this.kZ = numbersEqual;
    this.la = compareFloatsWithTolerance;
    this.lb = floatComparisonTolerance;
  }

  /**
   * Adds treatNullAsMissing on top of the eleven-argument constructor, replacing its default of
   * true.
   */
  public ComparisonConfig(CollectionConfig sourceConfig,
      CollectionConfig targetConfig,
      boolean matchOnId,
      FieldFilterList matchFields,
      FieldMode compareMode,
      FieldFilterList comparisonFields,
      FieldFilterList ignoredFields,
      int batchSize,
      boolean numbersEqual,
      boolean compareFloatsWithTolerance,
      double floatComparisonTolerance,
      boolean treatNullAsMissing
  ) {
    this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields, batchSize, numbersEqual,
        compareFloatsWithTolerance, floatComparisonTolerance
    );
    this.lc = treatNullAsMissing;
  }

  /**
   * Only what toMap writes is carried over, and the collection configs are rebuilt by
   * CollectionConfig.fromMap from their own maps. The tolerance survives the trip: kQ is written
   * as "1.0E-6" and Double.parseDouble reads back the same double.
   */
  public ComparisonConfig copy() {
    return ComparisonConfig.fromMap(toMap());
  }

  /**
   * Only VERSION and the two collection configs are required, otherwise an IllegalStateException
   * names the missing keys. Version 1 maps supply the filter lists and the string settings; for
   * any other version those keys are not read and defaults are used. The collection configs are
   * built with CollectionConfig.fromLegacyMap, the source with migrator and the target with api.
   */
  public static ComparisonConfig fromMapLenient(Map configMap, UUID migrator, UUID api) throws IllegalStateException {
    Set<String> requiredKeys = Sets.newHashSet(
        "VERSION",
        "sourceCollectionConfig",
        "targetCollectionConfig"
    );
    Set<String> missingKeys = MapKeys.missingKeys(requiredKeys, configMap);
    if (!missingKeys.isEmpty()) {
      throw new IllegalStateException("Comparison config has missing fields: " + missingKeys);
    }
    // The cast requires VERSION to be stored as an Integer.
    int version = (Integer) configMap.get("VERSION");

    FieldFilterList matchFields = null;
    FieldFilterList comparisonFields = null;
    FieldFilterList ignoredFields = null;
    String batchSize = null;
    String numbersEqual = null;
    String compareFloatsWithTolerance = null;
    String floatComparisonTolerance = null;
    // This default holds for every version; the value is replaced below whenever the key holds a
    // non-null value, which must then be a Boolean.
    boolean treatNullAsMissing = true;
    if (version == 1) {
      matchFields = FieldFilterList.fromMapList((List) configMap.get("matchFields"));
      comparisonFields = FieldFilterList.fromMapList((List) configMap.get("comparisonFields"));
      ignoredFields = FieldFilterList.fromMapList((List) configMap.get("ignoredFields"));
      batchSize = (String) configMap.get("batchSize");
      numbersEqual = (String) configMap.get("numbersEqual");
      compareFloatsWithTolerance = (String) configMap.get("compareFloatsWithTolerance");
      floatComparisonTolerance = (String) configMap.get("floatComparisonTolerance");
    }
    // Absent lists fall back to defaults: a new list built from the _id default for match fields,
    // empty lists for the others.
    if (matchFields == null) {
      matchFields = new FieldFilterList(kO);
    }
    if (comparisonFields == null) {
      comparisonFields = new FieldFilterList();
    }
    if (ignoredFields == null) {
      ignoredFields = new FieldFilterList();
    }
    // A missing or non-numeric batch size falls back to kP; for example "abc" makes parseInt throw
    // and gives 1000.
    int parsedBatchSize;
    if (batchSize == null) {
      parsedBatchSize = kP;
    } else {
      try {
        parsedBatchSize = Integer.parseInt(batchSize);
      } catch (NumberFormatException nfe) {
        parsedBatchSize = kP;
      }
    }
    // Only the exact string "true" enables these flags; "TRUE", "yes" or a missing value all give
    // false.
    boolean numbersAreEqual;
    if (numbersEqual == null) {
      numbersAreEqual = false;
    } else {
      numbersAreEqual = numbersEqual.equals("true");
    }
    boolean compareFloatsTolerantly;
    if (compareFloatsWithTolerance == null) {
      compareFloatsTolerantly = false;
    } else {
      compareFloatsTolerantly = compareFloatsWithTolerance.equals("true");
    }
    // A missing or unparsable tolerance falls back to kQ.
    double parsedFloatComparisonTolerance;
    if (floatComparisonTolerance == null) {
      parsedFloatComparisonTolerance = kQ;
    } else {
      try {
        parsedFloatComparisonTolerance = Double.parseDouble(floatComparisonTolerance);
      } catch (NumberFormatException nfe) {
        parsedFloatComparisonTolerance = kQ;
      }
    }
    if (configMap.get("treatNullAsMissing") != null) {
      treatNullAsMissing = (boolean) configMap.get("treatNullAsMissing");
    }
    // matchOnId defaults to true when the key is absent, and a missing or unknown compareMode
    // becomes ALL_FIELDS through FieldMode.fromString, which returns it for any string it does not
    // recognise, null included.
    ComparisonConfig config = new ComparisonConfig(
        CollectionConfig.fromLegacyMap((Map) configMap.get("sourceCollectionConfig"), migrator),
        CollectionConfig.fromLegacyMap((Map) configMap.get("targetCollectionConfig"), api),
        (configMap.containsKey("matchOnId") ? (boolean) configMap.get("matchOnId") : true),
        matchFields,
        FieldMode.fromString((String) configMap.get("compareMode")),
        comparisonFields,
        ignoredFields,
        parsedBatchSize,
        numbersAreEqual,
        compareFloatsTolerantly,
        parsedFloatComparisonTolerance,
        treatNullAsMissing
    );
    return config;
  }

  /**
   * Strict reader for maps in the toMap layout. VERSION must be present but is not read, so the
   * map is always treated as the current format.
   */
  public static ComparisonConfig fromMap(Map configMap) throws IllegalStateException {

    Set<String> requiredKeys = Sets.newHashSet(
        "VERSION",
        "sourceCollectionConfig",
        "targetCollectionConfig",
        "matchOnId",
        "matchFields",
        "compareMode",
        "comparisonFields",
        "ignoredFields",
        "batchSize",
        "numbersEqual",
        "compareFloatsWithTolerance",
        "treatNullAsMissing"
    );
    Set<String> missingKeys = MapKeys.missingKeys(requiredKeys, configMap);
    if (!missingKeys.isEmpty()) {
      throw new IllegalStateException("Comparison config has missing fields: " + missingKeys);
    }

    FieldFilterList matchFields = FieldFilterList.fromMapList((List) configMap.get("matchFields"));
    FieldFilterList comparisonFields = FieldFilterList.fromMapList((List) configMap.get("comparisonFields"));
    FieldFilterList ignoredFields = FieldFilterList.fromMapList((List) configMap.get("ignoredFields"));
    String batchSize = (String) configMap.get("batchSize");
    // These flags must be the strings "true" or "false" as toMap writes them; any other value, a
    // Boolean true included, reads as false.
    boolean numbersAreEqual = configMap.get("numbersEqual").equals("true");
    boolean compareFloatsTolerantly = configMap.get("compareFloatsWithTolerance").equals("true");
    String toleranceString = (String) configMap.get("floatComparisonTolerance");
    // Unlike the flags above, treatNullAsMissing and matchOnId are stored and read as Boolean
    // values.
    boolean treatNullAsMissing = (boolean) configMap.get("treatNullAsMissing");
    // A batch size that is not an integer string falls back to kP; a null one does too, because
    // Integer.parseInt throws NumberFormatException for null.
    int parsedBatchSize;
    try {
      parsedBatchSize = Integer.parseInt(batchSize);
    } catch (NumberFormatException nfe) {
      parsedBatchSize = kP;
    }
    double parsedFloatComparisonTolerance;
    // The tolerance is the one key fromMap does not require; when absent or unparsable kQ is used.
    if (toleranceString == null) {
      parsedFloatComparisonTolerance = kQ;
    } else {
      try {
        parsedFloatComparisonTolerance = Double.parseDouble(toleranceString);
      } catch (NumberFormatException nfe) {
        parsedFloatComparisonTolerance = kQ;
      }
    }
    ComparisonConfig config = new ComparisonConfig(
        CollectionConfig.fromMap((Map) configMap.get("sourceCollectionConfig")),
        CollectionConfig.fromMap((Map) configMap.get("targetCollectionConfig")),
        (boolean) configMap.get("matchOnId"),
        matchFields,
        FieldMode.fromString((String) configMap.get("compareMode")),
        comparisonFields,
        ignoredFields,
        parsedBatchSize,
        numbersAreEqual,
        compareFloatsTolerantly,
        parsedFloatComparisonTolerance,
        treatNullAsMissing
    );
    return config;
  }

  /**
   * Keeps insertion order through LinkedHashMap. VERSION is an Integer, matchOnId and
   * treatNullAsMissing are Booleans, while the batch size, the two float-related settings and
   * numbersEqual are strings; for example a batch size of 1000 becomes "1000". compareMode is
   * written with toString, which FieldMode.fromString maps back to the same constant.
   */
  public Map toMap() {
    Map configMap = new LinkedHashMap();
    configMap.put("VERSION", kN);
    configMap.put("sourceCollectionConfig", kR.toMap());
    configMap.put("targetCollectionConfig", kS.toMap());
    configMap.put("matchOnId", kT);
    configMap.put("matchFields", kU.toMapList());
    configMap.put("compareMode", kV.toString());
    configMap.put("comparisonFields", kW.toMapList());
    configMap.put("ignoredFields", kX.toMapList());
    configMap.put("batchSize", "" + kY);
    configMap.put("numbersEqual", kZ ? "true" : "false");
    configMap.put("compareFloatsWithTolerance", la ? "true" : "false");
    configMap.put("floatComparisonTolerance", "" + lb);
    configMap.put("treatNullAsMissing", lc);
    return configMap;
  }

  public CollectionConfig getSourceConfig() {
    return kR;
  }

  public CollectionConfig getTargetConfig() {
    return kS;
  }

  public boolean isMatchOnId() {
    return kT;
  }

  public void setMatchOnId(boolean matchOnId) {
    this.kT = matchOnId;
  }

  /**
   * Returns the fields used for matching source and target documents: the default _id field when matching on _id,
   * otherwise the configured match fields.
   *
   * @return the match fields
   */
  public FieldFilterList getEffectiveMatchFields() {
    if (kT) {
      // The shared static default is returned itself, so a caller that modifies it changes the
      // default match fields of every config.
      return kO;
    } else {
      return kU;
    }
  }

  public FieldFilterList getMatchFields() {
    return kU;
  }

  /**
   * Joins the names of the effective match fields with ", ", each passed through Escapes.escaper;
   * with matchOnId set the result holds the single escaped _id name.
   */
  public String getMatchFieldsText() {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (FieldFilter mf : getEffectiveMatchFields()) {
      if (!first) {
        sb.append(", ");
      }
      String s = mf.fieldName;
      sb.append(Escapes.escaper.escape(s));
      first = false;
    }
    return sb.toString();
  }

  /**
   * Replaces the contents of the existing final list instead of the reference, so a list obtained
   * earlier from getMatchFields sees the new entries.
   */
  public void setMatchFields(FieldFilterList matchFields) {
    this.kU.clear();
    for (FieldFilter mf : matchFields) {
      this.kU.add(mf);
    }
  }

  public FieldMode getCompareMode() {
    return kV;
  }

  public void setCompareMode(FieldMode compareMode) {
    this.kV = compareMode;
  }

  public FieldFilterList getComparisonFields() {
    return kW;
  }

  /**
   * ALL_FIELDS yields fixed text, SPECIFIC_FIELDS lists kW, and every other mode, IGNORE_FIELDS
   * included, lists kX after a fixed prefix. Entries with MatchType.ANY_OCCURRENCE get " (any)".
   * Example: SPECIFIC_FIELDS with filters a and b, the second of them ANY_OCCURRENCE, gives "a, b
   * (any)" when escaping leaves the names unchanged.
   */
  public String getComparisonFieldsText() {
    if (getCompareMode() == FieldMode.ALL_FIELDS) {
      return "All Fields";
    }
    StringBuilder sb = new StringBuilder();
    FieldFilterList fieldsFilter;
    boolean first = true;
    if (kV == FieldMode.SPECIFIC_FIELDS) {
      fieldsFilter = kW;
    } else {
      fieldsFilter = kX;
      sb.append("All fields, except: ");
    }
    for (FieldFilter ff : fieldsFilter) {
      if (!first) {
        sb.append(", ");
      }
      sb.append(Escapes.escaper.escape(ff.fieldName));
      if (ff.lt == MatchType.ANY_OCCURRENCE) {
        sb.append(" (any)");
      }
      first = false;
    }
    return sb.toString();
  }

  /**
   * Same in-place replacement as setMatchFields, here for kW; setIgnoredFields does the same for
   * kX.
   */
  public void setComparisonFields(FieldFilterList comparisonFields) {
    this.kW.clear();
    for (FieldFilter ff : comparisonFields) {
      this.kW.add(ff);
    }
  }

  public FieldFilterList getIgnoredFields() {
    return kX;
  }

  public void setIgnoredFields(FieldFilterList ignoredFields) {
    this.kX.clear();
    for (FieldFilter ff : ignoredFields) {
      this.kX.add(ff);
    }
  }

  public int getBatchSize() {
    return kY;
  }

  public void setBatchSize(int batchSize) {
    this.kY = batchSize;
  }

  public boolean isNumbersEqual() {
    return kZ;
  }

  public void setNumbersEqual(boolean numbersEqual) {
    this.kZ = numbersEqual;
  }

  public boolean isCompareFloatsWithTolerance() {
    return la;
  }

  public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance) {
    this.la = compareFloatsWithTolerance;
  }

  public double getFloatComparisonTolerance() {
    return lb;
  }

  public void setFloatComparisonTolerance(double floatComparisonTolerance) {
    this.lb = floatComparisonTolerance;
  }

  public void setTreatNullAsMissing(boolean treatNullAsMissing) {
    this.lc = treatNullAsMissing;
  }

  public boolean isTreatNullAsMissing() {
    return lc;
  }

  public boolean isAllowed() {
    return true;
  }

  /**
   * Compares the collection configs, the compare mode, the three filter lists, the batch size and
   * kZ; kT, la, lb and lc are not part of it, so configs differing only in those are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    ComparisonConfig that = (ComparisonConfig) o;
    if (!Objects.equals(this.kR, that.kR)) {
      return false;
    }
    if (!Objects.equals(this.kS, that.kS)) {
      return false;
    }
    if (kV != that.kV) {
      return false;
    }
    if (this.kU == null) {
      return that.kU == null;
    } else {
      if (that.kU == null) {
        return false;
      }
      if (this.kU.size() != that.kU.size()) {
        return false;
      }
      // Entries are compared position by position, so the same filters in another order make the
      // configs unequal.
      for (int i = 0; i < this.kU.size(); i++) {
        if (!this.kU.get(i).equals(that.kU.get(i))) {
          return false;
        }
      }
    }
    if (this.kW == null) {
      return that.kW == null;
    } else {
      if (that.kW == null) {
        return false;
      }
      if (this.kW.size() != that.kW.size()) {
        return false;
      }
      for (int i = 0; i < this.kW.size(); i++) {
        if (!this.kW.get(i).equals(that.kW.get(i))) {
          return false;
        }
      }
    }
    if (this.kX == null) {
      return that.kX == null;
    } else {
      if (that.kX == null) {
        return false;
      }
      if (this.kX.size() != that.kX.size()) {
        return false;
      }
      for (int i = 0; i < this.kX.size(); i++) {
        if (!this.kX.get(i).equals(that.kX.get(i))) {
          return false;
        }
      }
    }
    if (this.kY != that.kY) {
      return false;
    }
    if (this.kZ != that.kZ) {
      return false;
    }
    return true;
  }

  /**
   * Mixes the same values as equals, in the same order, with the factor 31, so equal configs get
   * equal hashes; any value added to equals has to be added here as well.
   */
  @Override
  public int hashCode() {
    int result = (kR != null) ? kR.hashCode() : 0;
    result = 31 * result + ((kS != null) ? kS.hashCode() : 0);
    result = 31 * result + kV.hashCode();
    for (FieldFilter ff : kU) {
      result = 31 * result + ((ff != null) ? ff.hashCode() : 0);
    }
    for (FieldFilter ff : kW) {
      result = 31 * result + ((ff != null) ? ff.hashCode() : 0);
    }
    for (FieldFilter ff : kX) {
      result = 31 * result + ((ff != null) ? ff.hashCode() : 0);
    }
    result = 31 * result + kY;
    result = 31 * result + (kZ ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ComparisonConfigData{" +
        "sourceCollectionConfig=" + kR +
        ", targetCollectionConfig=" + kS +
        '}';
  }

  // registers the XStream aliases for the fields of this class
  public static void registerConverters(XStream xstream) {
    // Covers all sixteen declared fields, the static ones included. Looking each name up through
    // getDeclaredField makes the lookup fail once a listed field no longer exists; the
    // NoSuchFieldException is logged, and the aliases after the failing one are not registered.
    try {
      xstream.aliasField("dM", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kN").getName());
      xstream.aliasField("dN", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kO").getName());
      xstream.aliasField("dO", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kP").getName());
      xstream.aliasField("dP", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kQ").getName());
      xstream.aliasField("dQ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kR").getName());
      xstream.aliasField("dR", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kS").getName());
      xstream.aliasField("dS", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kT").getName());
      xstream.aliasField("dT", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kU").getName());
      xstream.aliasField("dU", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kV").getName());
      xstream.aliasField("dV", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kW").getName());
      xstream.aliasField("dW", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kX").getName());
      xstream.aliasField("dX", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kY").getName());
      xstream.aliasField("dY", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kZ").getName());
      xstream.aliasField("dZ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("la").getName());
      xstream.aliasField("ea", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lb").getName());
      xstream.aliasField("eb", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lc").getName());
    } catch (NoSuchFieldException nsfe) {
      Logger.error(nsfe, "Field not found");
    }
  }
}
