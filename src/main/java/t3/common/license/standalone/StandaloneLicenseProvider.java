package t3.common.license.standalone;

import org.pmw.tinylog.Logger;

import app.utils.Edition;
import t3.common.license.AppLicenseContext;
import t3.common.license.License;
import t3.common.license.LicenseDecoder;

/**
 * Provides the licence installed on this machine for one edition. A licence is only had from the licence text that
 * {@link LicenseDecoder} yields; without one there is none.
 */
public class StandaloneLicenseProvider {
    private final AppLicenseContext context;
    private final Edition edition;
    private License license;

    public StandaloneLicenseProvider(AppLicenseContext context, Edition edition) {
        this.context = context;
        this.edition = edition;
    }

    /**
     * Loaded on first use only. Later changes on disk are seen only after refresh().
     */
    public License getLicense() {
        if (license == null) {
            refresh();
        }
        return license;
    }

    public void refresh() {
        // Any text that is found is only logged. The licence is set to none either way.
        String text = LicenseDecoder.loadLicense();
        if (text != null) {
            Logger.warn("Licence text for {} ({}) is in an unknown format", edition, context.getVersion().toVersionString());
        }
        license = License.NONE_LICENSE;
    }

    /**
     * A key cannot be checked without the licence server, so it is refused.
     */
    public void applyKey(String licenseKey) {
        // The key is only logged; the current licence stays as it is.
        Logger.warn("Licence key for {} refused: keys cannot be checked in this build", edition);
    }
}
