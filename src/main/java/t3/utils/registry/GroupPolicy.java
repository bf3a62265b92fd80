/*
 * Reads Studio 3T policy values from a fixed key under the Windows registry, checking the
 * current-user hive and then the local-machine hive. Each typed getter hands a lambda to
 * queryHives, which builds a RegistryReader for each hive and returns the first non-null result,
 * or null when neither hive yields a value.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.platform.win32.WinReg.HKEY;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class GroupPolicy {
    private static final List<HKEY> hives = List.of(WinReg.HKEY_CURRENT_USER, WinReg.HKEY_LOCAL_MACHINE);
    private static final String policyPath = "SOFTWARE\\Policies\\3T\\Studio3T";

    public static String getString(String name) {
        return (String) queryHives((Function<RegistryReader, String>) registry -> registry.readString(policyPath, name));
    }

    /**
     * Returns a single String, since RegistryReader joins the multi-string entries before
     * returning them.
     */
    public static String getStringArray(String name) {
        return (String) queryHives((Function<RegistryReader, String>) registry -> registry.readStringArray(policyPath, name));
    }

    public static Boolean getBoolean(String name) {
        return (Boolean) queryHives((Function<RegistryReader, Boolean>) registry -> registry.readBoolean(policyPath, name));
    }

    public static Integer getInteger(String name) {
        return (Integer) queryHives((Function<RegistryReader, Integer>) registry -> registry.readInteger(policyPath, name));
    }

    // the first hive that yields a value wins, current user before local machine
    private static Object queryHives(Function query) {
        // The stream is lazy and findFirst short-circuits, so the local-machine hive is only read
        // when the current-user hive returns null.
        return hives.stream()
                .map(hive -> query.apply(new RegistryReader(hive)))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

}
