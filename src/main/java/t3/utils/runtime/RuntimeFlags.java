package t3.utils.runtime;

/**
 * Start-up flags given by the user as system properties. Nothing is supplied unless the user sets it.
 */
public final class RuntimeFlags {

    private RuntimeFlags() {
    }

    public static String getEncodedKey() {
        // Null when the property is not set.
        return System.getProperty("app.license.key");
    }

    public static String getEncodedLicense() {
        return System.getProperty("app.license.data");
    }

    public static Boolean isOfflineMode() {
        // True only when the property equals "true", case ignored. Otherwise false, never null.
        return Boolean.getBoolean("app.offline");
    }

    public static Boolean isAutomationMode() {
        return Boolean.getBoolean("app.automation");
    }
}
