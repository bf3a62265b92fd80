/*
 * Decides whether the application should look for updates and whether it may install one.
 * shouldCheckForUpdates first honours a product-wide disable switch, then picks the governing
 * setting by license class. For CommercialLicense it also requires the release date, taken from
 * the Last-Modified header of serverUrl, to be no later than the license expiry date.
 */
package t3.utils.online.updates;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.standalone.CommercialLicense;
import t3.common.license.unlimited.UnlimitedLicense;
import app.utils.AppEnvironment;
import app.utils.UrlConnections;
import t3.utils.settings.AppSettings;
import t3.utils.settings.store.OnlineSettingsStore;

public class UpdateChecker {

    private String serverUrl;
    private final OnlineSettingsStore onlineSettingsStore;

    public UpdateChecker(String serverUrl) {
        this.serverUrl = serverUrl;
        this.onlineSettingsStore = new OnlineSettingsStore();
    }

    public boolean shouldCheckForUpdates() {
        License license = AppEnvironment.getLicense();
        if (AppEnvironment.getProductInfo().isUpdateCheckDisabled())
            return false;

        // Commercial licenses need both the OnlineSettingsStore flag and a covered release, while
        // unlimited ones need only that flag. Every other license follows the AppSettings notify
        // setting.
        if (license instanceof CommercialLicense) {
            if (!onlineSettingsStore.isCheckForUpdates()) {
                return false;
            }
            return isReleaseCovered((CommercialLicense) license);
        }
        if (license instanceof UnlimitedLicense) {
            return onlineSettingsStore.isCheckForUpdates();
        }
        if (!AppSettings.getInstance().isNotifyOnUpdates()) {
            return false;
        }
        return true;
    }

    public boolean isReleaseCovered(CommercialLicense license) {
        try {
            // Only the response headers are used; connect and read are each limited to 7 s.
            HttpURLConnection http = (HttpURLConnection) UrlConnections.openConnection(serverUrl);
            http.setConnectTimeout(7000);
            http.setReadTimeout(7000);

            long update = http.getLastModified();
            // The timestamp is reduced to a UTC calendar date, so an expiry on the same day as the
            // release counts as covered. A reply without Last-Modified gives 0, the epoch day, and
            // an IOException gives false.
            LocalDate releaseTime = Instant.ofEpochMilli(update).atOffset(ZoneOffset.UTC).toLocalDate();
            if (license.getExpiryDate().isAfter(releaseTime) || license.getExpiryDate().isEqual(releaseTime))
                return true;
        } catch (IOException e) {
            Logger.error("Error checking update timestamp: " + e);
        }
        return false;
    }

    /**
     * Installing is refused when the current license is unusable or free.
     */
    public boolean canInstallUpdate() {
        return !AppEnvironment.getLicense().isUnusable() && !AppEnvironment.getLicense().isFree();
    }
}
