package app.utils;

/**
 * The online addresses the program uses. The error report receiver can be pointed elsewhere with the system property
 * {@code app.errorServerUrl} (for example at a stand-in on this machine).
 */
public enum OnlineSettings {
    ERROR_SERVER("app.errorServerUrl", "https://errors.vendor.example/report"),
    REFERENCE_DOCS(null, "https://www.mongodb.com/docs/manual/reference/method/"),
    DB_METHOD_DOCS(null, "https://www.mongodb.com/docs/manual/reference/method/"),
    AGGREGATION_DOCS(null, "https://www.mongodb.com/docs/manual/reference/operator/aggregation/");

    /**
     * The links of the quickstart page.
     */
    public static final Links current = new Links();

    private final String property;
    private final String defaultUrl;

    OnlineSettings(String property, String defaultUrl) {
        this.property = property;
        this.defaultUrl = defaultUrl;
    }

    /**
     * Entries without a property always give their default. The property is read on every call, so
     * setting it later still takes effect.
     */
    public String getUrl() {
        return property == null ? defaultUrl : System.getProperty(property, defaultUrl);
    }

    /**
     * Links shown on the quickstart page.
     */
    public static class Links {
        public String getMongoAtlasUrl() {
            return "https://www.mongodb.com/atlas";
        }
    }
}
