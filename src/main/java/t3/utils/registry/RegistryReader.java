/*
 * Wraps one registry hive and reads typed values from it through JNA's Advapi32Util. Any exception
 * from a read becomes null, so callers cannot tell an absent value from a failed read. String
 * results that are blank after trimming are also turned into null, which lets GroupPolicy fall
 * through to the next hive.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg.HKEY;

class RegistryReader {
    private final HKEY hKey;

    public RegistryReader(HKEY hKey) {
        this.hKey = hKey;
    }

    public String readString(String keyPath, String valueName) {
        try {
            String value = Advapi32Util.registryGetStringValue(hKey, keyPath, valueName);
            return !value.trim().isEmpty() ? value : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String readStringArray(String keyPath, String valueName) {
        try {
            // Entries are concatenated with no separator, e.g. {"a", "b"} becomes "ab"; a result
            // that is empty or only whitespace is reported as null.
            String value = String.join("", Advapi32Util.registryGetStringArray(hKey, keyPath, valueName));
            return !value.trim().isEmpty() ? value : null;
        } catch (Exception e) {
            return null;
        }
    }

    public Boolean readBoolean(String keyPath, String valueName) {
        try {
            // Any nonzero DWORD counts as true, e.g. 2 gives true and 0 gives false.
            return Advapi32Util.registryGetIntValue(hKey, keyPath, valueName) != 0;
        } catch (Exception e) {
            return null;
        }
    }

    public Integer readInteger(String keyPath, String valueName) {
        try {
            return Advapi32Util.registryGetIntValue(hKey, keyPath, valueName);
        } catch (Exception e) {
            return null;
        }
    }

}
