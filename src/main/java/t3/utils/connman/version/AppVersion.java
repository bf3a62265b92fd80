/*
 * Holds a fixed major.minor.patch triple that can only be made through the static factories.
 * ofMajorMinor sets the patch to 0, and toVersionString joins the three parts with dots, so of(2,
 * 5, 1) gives "2.5.1".
 */
package t3.utils.connman.version;

/**
 * A program version: major, minor and patch level.
 */
public class AppVersion {
    private final int major;
    private final int minor;
    private final int patch;

    private AppVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static AppVersion of(int major, int minor, int patch) {
        return new AppVersion(major, minor, patch);
    }

    public static AppVersion ofMajorMinor(int major, int minor) {
        return new AppVersion(major, minor, 0);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public String toVersionString() {
        return major + "." + minor + "." + patch;
    }
}
