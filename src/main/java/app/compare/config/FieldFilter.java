package app.compare.config;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * One field path to filter, and how that path is matched.
 */
public class FieldFilter {
    /**
     * Format version written by toMap; registerConverters looks this field up by name.
     */
    public static final int kN = 1;

    /**
     * Field path being filtered.
     */
    public String fieldName = "";

    /**
     * How the field path is matched; registerConverters looks this field up by name.
     */
    public MatchType lt = MatchType.ABSOLUTE_PATH;

    /**
     * Null arguments are not rejected, but hashCode and equals then throw a NullPointerException.
     */
    public FieldFilter(String fieldName, MatchType lt) {
        this.fieldName = fieldName;
        this.lt = lt;
    }

    public FieldFilter(FieldFilter src) {
        this.fieldName = src.fieldName;
        this.lt = src.lt;
    }

    @Override
    public int hashCode() {

        // Hashes the display text of the match type. This agrees with equals because each constant
        // has its own text.
        return fieldName.hashCode() * 31 + lt.toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof FieldFilter)) {
            return false;
        }
        FieldFilter rf1 = (FieldFilter) o;

        return this.fieldName.equals(rf1.fieldName)
                && this.lt.equals(rf1.lt);
    }

    /**
     * Writes the enum constant name, not toString, so fromMap can read it back with valueOf.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("VERSION", kN);
        map.put("fieldName", this.fieldName);
        map.put("matchType", this.lt.name());
        return map;
    }

    /**
     * VERSION must be an Integer, or the cast throws. Any version other than 1 returns null. An
     * unknown matchType name throws from valueOf.
     */
    public static FieldFilter fromMap(Map src) {
        int version = (int) src.get("VERSION");
        if (version == 1) {
            String path = (String) src.get("fieldName");
            MatchType matchType = MatchType.valueOf((String) src.get("matchType"));

            return new FieldFilter(path, matchType);
        } else {
            return null;
        }
    }

    /**
     * Register Xstream converters for the FieldFilter class.
     *
     * @param xstream the xstream object to register the converters with.
     */
    public static void registerConverters(XStream xstream) {
        try {
            xstream.aliasField("dM", FieldFilter.class, FieldFilter.class.getDeclaredField("kN").getName());
            xstream.aliasField("ex", FieldFilter.class, FieldFilter.class.getDeclaredField("lt").getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }

}
