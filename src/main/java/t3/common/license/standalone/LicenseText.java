package t3.common.license.standalone;

/**
 * Finds the licence text in a decrypted licence. This build knows no licence text format, so it finds none.
 */
public final class LicenseText {

    private LicenseText() {
    }

    public static String extract(String decrypted) {
        // Always null, whatever text is given.
        return null;
    }
}
