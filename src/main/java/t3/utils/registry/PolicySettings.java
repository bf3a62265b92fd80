/*
 * Gates group-policy lookups behind three checks and otherwise delegates to GroupPolicy. Each
 * getter returns null when the name is null, when the OS is not Windows, or when the application
 * settings disable policies. The && chain short-circuits in that order, so the settings are only
 * consulted on Windows with a non-null name.
 */
package t3.utils.registry;

import org.apache.commons.lang3.SystemUtils;

import app.utils.AppEnvironment;

public class PolicySettings {

    protected static boolean isEnabledInSettings() {
        return AppEnvironment.getSettings().isPolicyEnabled();
    }

    protected static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static String getString(String name) {
        return name != null && isWindows() && isEnabledInSettings() ? GroupPolicy.getString(name) : null;
    }

    /**
     * Like GroupPolicy, yields the multi-string value already joined into one String.
     */
    public static String getStringArray(String name) {
        return name != null && isWindows() && isEnabledInSettings() ? GroupPolicy.getStringArray(name) : null;
    }

    public static Boolean getBoolean(String name) {
        return name != null && isWindows() && isEnabledInSettings() ? GroupPolicy.getBoolean(name) : null;
    }

    public static Integer getInteger(String name) {
        return name != null && isWindows() && isEnabledInSettings() ? GroupPolicy.getInteger(name) : null;
    }

}
