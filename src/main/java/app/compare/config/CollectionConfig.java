/*
 * Describes one side of a comparison: a connection id, database and collection names, and a filter
 * query and projection string. Instances are built directly, or from a map by fromMap (current
 * format) or fromLegacyMap (format "5.0.0", where the caller supplies the connection id). toMap
 * writes the current map form, and toCollectionConfigMap round-trips through it to copy an
 * instance. The connection name is resolved from ConnectionManager once, in the constructor, and
 * registerConverters sets XStream field aliases for this class.
 */
package app.compare.config;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.pmw.tinylog.Logger;

import app.utils.collections.MapKeys;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;

/**
 * Represents a complete declaration of a connection and a database and collection name.
 * <p>
 * The short field names are looked up by name in registerConverters.
 */
public class CollectionConfig {
    /**
     * Default filter query.
     */
    public static final String kH = "{}";

    /**
     * Default projection field string in case of empty or null assignment in a CollectionConfig.
     */
    public static final String kI = "{}";

    /**
     * Format version written by toMap.
     */
    private static final String kJ = "6";

    /**
     * Key used to resolve the connection through ConnectionManager. It is kept even when no
     * connection is found, so toMap, equals and hashCode still carry it.
     */
    private final UUID connectionId;

    /**
     * Name of the connection, or a placeholder when the connection id is not found.
     */
    private final String connectionName;

    /**
     * Database name.
     */
    private final String fQ;

    /**
     * Collection name.
     */
    private final String fR;

    /**
     * Filter query.
     */
    private String kL;

    /**
     * Projection fields.
     */
    private String kM;

    /**
     * Create a complete declaration of a connection and a database and collection name.
     */
    public CollectionConfig(
            UUID sourceConnection,
            String databaseName,
            String collectionName,
            String filterQuery,
            String projectionFields) {
        this.connectionId = sourceConnection;
        this.fQ = databaseName;
        this.fR = collectionName;
        // No defaults are applied here: a null filter or projection passed to the constructor is
        // stored as is. fromMap substitutes the defaults only for absent keys, and
        // setProjectionFields only for null.
        this.kL = filterQuery;
        this.kM = projectionFields;
        // The name is looked up once and kept, so a later rename or removal of the connection does
        // not change connectionName. The cast expects the manager to return a Connection2.
        Connection2 connection = (Connection2) ConnectionManager.getInstance().getConnection(sourceConnection);
        if (connection != null) {
            connectionName = connection.getName();
        } else {
            connectionName = "Connection not found";
        }
    }

    public CollectionConfig(Connection2 connection, String databaseName, String collectionName,
            String filterQuery, String projectionFields) {
        // Delegates by id, so the name is looked up again through ConnectionManager rather than
        // taken from the given connection. A null connection throws NullPointerException here.
        this(connection.getId(), databaseName, collectionName, filterQuery, projectionFields);
    }

    /**
     * Used to create a deep copy of an existing config
     */
    public CollectionConfig toCollectionConfigMap() {
        // The copy goes through toMap and fromMap. toMap always writes all four required keys, so
        // the fromMap check passes, and the new instance resolves its connection name again.
        return CollectionConfig.fromMap(toMap());
    }

    public static CollectionConfig fromMap(Map src) throws IllegalStateException {

        HashSet<String> requiredFields = Sets.newHashSet(
                "VERSION",
                "connectionId",
                "databaseName",
                "collectionName");
        // Only the presence of the keys is checked; the VERSION value is not examined. A value of
        // the wrong type surfaces later as a ClassCastException from the casts below.
        Set<String> missingFields = MapKeys.missingKeys(requiredFields, src);
        if (!missingFields.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missingFields);
        }

        UUID sourceConnection = (UUID) src.get("connectionId");
        String databaseName = (String) src.get("databaseName");
        String collectionName = (String) src.get("collectionName");
        String filterQuery;
        // containsKey is used rather than a null check, so a key present with a null value yields
        // null. Only an absent key falls back to the default.
        if (src.containsKey("filterQuery")) {
            filterQuery = (String) src.get("filterQuery");
        } else {
            filterQuery = kH;
        }

        String projectionFields;
        if (src.containsKey("projectionFields")) {
            projectionFields = (String) src.get("projectionFields");
        } else {
            projectionFields = kI;
        }
        return new CollectionConfig(
                sourceConnection,
                databaseName,
                collectionName,
                filterQuery,
                projectionFields);
    }

    /**
     * Reads a map in the "5.0.0" format, which carries no connection id.
     */
    public static CollectionConfig fromLegacyMap(Map src, @Nullable UUID sourceConnection) throws IllegalStateException {

        HashSet<String> requiredFields = Sets.newHashSet(
                "VERSION",
                "databaseName",
                "collectionName");
        // connectionId is not required here because this format carries none; the caller's
        // sourceConnection, possibly null, is used instead.
        Set<String> missingFields = MapKeys.missingKeys(requiredFields, src);
        if (!missingFields.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missingFields);
        }

        Object version = src.get("VERSION");
        String databaseName = (String) src.get("databaseName");
        String collectionName = (String) src.get("collectionName");
        String filterQuery;
        if (src.containsKey("filterQuery")) {
            filterQuery = (String) src.get("filterQuery");
        } else {
            filterQuery = kH;
        }

        String projectionFields;
        if (src.containsKey("projectionFields")) {
            projectionFields = (String) src.get("projectionFields");
        } else {
            projectionFields = kI;
        }
        // The version is tested only after the fields are read. Any value other than the string
        // "5.0.0", including the "6" that toMap writes, throws IllegalStateException.
        if (version.equals("5.0.0")) {
            return new CollectionConfig(
                    sourceConnection,
                    databaseName,
                    collectionName,
                    filterQuery,
                    projectionFields);
        }
        else throw new IllegalStateException("Unsupported configuration format: "+version);
    }

    public Map toMap() {
        // LinkedHashMap keeps the keys in the order written, with VERSION first.
        Map map = new LinkedHashMap();
        map.put("VERSION", kJ);
        map.put("connectionId", connectionId);
        map.put("databaseName", fQ);
        map.put("collectionName", fR);
        map.put("filterQuery", kL);
        map.put("projectionFields", kM);
        return map;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabaseName() {
        return fQ;
    }

    public String getCollectionName() {
        return fR;
    }

    public String getFilterQuery() {
        return kL;
    }

    /**
     * Unlike setProjectionFields, this stores null as is. Changing the filter changes equals and
     * hashCode, so the instance should not be mutated while it is held in a hash-based collection.
     */
    public void setFilterQuery(String filterQuery) {
        this.kL = filterQuery;
    }

    public String getProjectionFields() {
        return kM;
    }

    /**
     * Set the projection fields of this object; null falls back to the default.
     */
    public void setProjectionFields(String projectionFields) {
        if (projectionFields == null) {
            projectionFields = kI;
        }
        this.kM = projectionFields;
    }

    /**
     * Ignores the projection fields, as does hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CollectionConfig that = (CollectionConfig) o;

        if (!Objects.equals(connectionId, that.connectionId)) {
            return false;
        }
        if (!Objects.equals(fR, that.fR)) {
            return false;
        }
        if (!Objects.equals(fQ, that.fQ)) {
            return false;
        }
        if (!Objects.equals(kL, that.kL)) {
            return false;
        }


        return true;
    }

    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, so configs that differ only in
        // projection share a hash.
        return Objects.hash(connectionId, fQ, fR, kL);
    }

    @Override
    public String toString() {
        return "CollectionConfigData{" +
                ", connectionName='" + connectionName + '\'' +
                ", databaseName='" + fQ + '\'' +
                ", collectionName='" + fR + '\'' +
                ", filterQuery='" + kL + '\'' +

                '}';
    }

    /**
     * Register Xstream converters for the CollectionConfig class.
     *
     * @param xstream the xstream object to register the converters with.
     */
    public static void registerConverters(XStream xstream) {
        try {
            // All aliases share one try block: if any field lookup fails, the error is logged and
            // the aliases after it are not registered. Because fields are looked up with
            // getDeclaredField, a renamed field fails here instead of aliasing a name that does
            // not exist.
            xstream.aliasField("dF", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kH").getName());
            xstream.aliasField("dG", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kI").getName());
            xstream.aliasField("dH", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kJ").getName());
            xstream.aliasField("dI", CollectionConfig.class, CollectionConfig.class.getDeclaredField("fQ").getName());
            xstream.aliasField("dJ", CollectionConfig.class, CollectionConfig.class.getDeclaredField("fR").getName());
            xstream.aliasField("dK", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kL").getName());
            xstream.aliasField("dL", CollectionConfig.class, CollectionConfig.class.getDeclaredField("kM").getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }
}
