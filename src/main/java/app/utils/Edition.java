package app.utils;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Optional;

/**
 * The product editions a licence can hold, declared from the least to the most valuable, and the gated features
 * each one grants.
 */
public enum Edition {
    ROBO("Robo"),
    FREE("Free"),
    CORE("Core"),
    PRO("Pro"),
    PROFESSIONAL("Professional"),
    ENTERPRISE("Enterprise");

    /**
     * Features only the enterprise edition grants (the SQL formats of these databases carry the enterprise label).
     */
    private static final EnumSet<AppFeature> ENTERPRISE_ONLY = EnumSet.of(AppFeature.ORACLE_DB, AppFeature.SYBASE_DB,
            AppFeature.DB2);

    private final String displayName;

    Edition(String displayName) {
        this.displayName = displayName;
    }

    public String displayString() {
        return displayName;
    }

    public String getFullAppName() {
        return AppEnvironment.getProductName() + " " + displayName;
    }

    public String getEventName() {
        return name().toLowerCase();
    }

    /**
     * The paid editions grant the gated features; the others grant none.
     */
    public boolean grants(AppFeature feature) {
        switch (this) {
            case ENTERPRISE:
                return true;
            case PRO:
            case PROFESSIONAL:
                return !ENTERPRISE_ONLY.contains(feature);
            default:
                return false;
        }
    }

    public static Optional<Edition> getMostValuableOf(Collection<Edition> editions) {
        return editions.stream().max(Enum::compareTo);
    }
}
