/*
 * Polls an update server in a background thread started by the constructor and posts a sticky
 * warning notification when the reply carries a message. Each round builds a license key from the
 * license name plus an ExpirySuffixVisitor suffix and rewrites its dots per operating system. It
 * adds setup and optional machine fields to an HTTPS check URL, reads one reply line and shows the
 * text after its first comma. The thread stops on interrupt, when an expired license has update
 * checks turned off, or when the URL cannot be built; read failures are logged and retried.
 */
package t3.utils.online;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.product.ProductInfo;
import t3.eldanex.gui.notification.NotificationBuilder;
import t3.eldanex.gui.notification.NotificationCenter;
import t3.eldanex.gui.notification.NotificationType;
import t3.eldanex.gui.notification.Severity;
import app.utils.AppEnvironment;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import app.utils.Platform;
import app.utils.UrlConnections;
import t3.utils.connman.version.Version;
import t3.utils.settings.AppSettings;
import t3.utils.settings.store.OnlineSettingsStore;

public class UpdateManager2 {

    private final NotificationCenter updateNotifier;
    private final OnlineSettingsStore onlineSettingsStore;
    /**
     * The polling loop and the NamedThread running it, both created and started in the
     * constructor.
     */
    protected final Runnable updateTask;
    protected final Thread updateThread;
    /**
     * Read once at construction; a null value makes the polling loop return immediately.
     */
    private ProductInfo licenseInfo;

    public UpdateManager2(NotificationCenter updateNotifier) {
        Preconditions.checkNotNull(updateNotifier);
        this.updateNotifier = updateNotifier;
        onlineSettingsStore = new OnlineSettingsStore();
        licenseInfo = AppEnvironment.getProductInfo();
        updateTask = () -> {
            if (null == licenseInfo) {
                return;
            }

            // the first six checks come three seconds apart, later ones hourly
            int counter = 0;
            while (true) {
                try {
                    // While counter is below 6, each round waits 3 s, so a failing read is retried
                    // six times quickly. The seventh wait resets counter and lasts an hour
                    // (3600000 ms), after which the quick retries begin again.
                    if (counter < 6) {
                        counter++;
                        Thread.sleep(3000);
                    } else {
                        counter = 0;
                        Thread.sleep(3600000);
                    }
                } catch (InterruptedException ex) {
                    return;
                }

                String queryString = null;

                // query string details
                String machine = null;

                try {
                    // An empty T3Machine environment variable counts as unset, and a non-empty
                    // T3Machine system property overrides it. Lookup exceptions are ignored,
                    // leaving machine as found so far.
                    if ((machine = System.getenv("T3Machine")) != null && machine.isEmpty())
                        machine = null;
                    String m;
                    if ((m = System.getProperty("T3Machine")) != null && !m.isEmpty())
                        machine = m;
                } catch (SecurityException | NullPointerException ex) {
                }

                License license = AppEnvironment.getLicense();

                String versionString = buildLicenseKey(license);

                // With an expired license and update checks off in OnlineSettingsStore, the thread
                // ends for good instead of waiting for another round.
                if (license.isExpiredLicense() && !onlineSettingsStore.isCheckForUpdates()) {
                    Logger.debug("User asked us not to check for updates. Stopping the UdpateManager.");
                    return;
                }

                // Dots in the key are swapped per platform. For example, Pro.annual becomes
                // Pro-annual on Linux and Pro:annual on Windows, macOS keeps the dots, and other
                // systems get /.
                if (Platform.isMac())
                    versionString = versionString.replace(".", ".");
                else if (Platform.isLinux())
                    versionString = versionString.replace(".", "-");
                else if (Platform.isWindows())
                    versionString = versionString.replace(".", ":");
                else
                    versionString = versionString.replace(".", "/");

                String setup;
                // A missing setup value is sent as ---.
                if (null == (setup = AppSettings.getInstance().getSetup())) {
                    setup = "---";
                }

                URL updateUrl = buildCheckUrl(license, versionString, setup, machine);
                // A URL that cannot be built ends the thread rather than retrying.
                if (updateUrl == null)
                    return;

                BufferedReader br = null;
                try {
                    // Only the first reply line is used; a missing line becomes an empty string
                    // before UTF-8 URL decoding. A read error skips to the next round with counter
                    // unchanged, so it falls under the quick-retry count.
                    br = new BufferedReader(new InputStreamReader(UrlConnections.connect(updateUrl).getInputStream()));
                    queryString = br.readLine();
                    br.close();
                    if (null == queryString) {
                        queryString = "";
                    }
                    queryString = URLDecoder.decode(queryString, "UTF-8");
                } catch (IOException e) {
                    Logger.error(e, "UpdateManager: failed to read update info.");
                    continue;
                }

                boolean notifyOnUpdate;
                // Expired licenses follow the OnlineSettingsStore flag and all others the
                // AppSettings notify flag. Either way the reply has already been read.
                if (license.isExpiredLicense()) {
                    notifyOnUpdate = onlineSettingsStore.isCheckForUpdates();
                } else {
                    notifyOnUpdate = AppSettings.getInstance().isNotifyOnUpdates();
                }
                // a completed read waits the full hour before the next check
                counter = 6;
                if (notifyOnUpdate) {
                    // The message is whatever follows the first comma. With no comma, or nothing
                    // after it, no notification is posted, and because counter is 6 the next wait
                    // is the hourly one.
                    if (!queryString.contains(","))
                        continue;
                    String msg = queryString.substring(queryString.indexOf(',') + 1);
                    if (0 == msg.length())
                        continue;
                    final NotificationBuilder builder = new NotificationBuilder(NotificationType.UPDATE_AVAILABLE, msg);
                    builder.withSeverity(Severity.WARNING).sticky();
                    try {
                        // Extracts major.minor from text such as version 2.5.1 is out, giving 2.5
                        // for the notification. A parse failure only drops the version; the
                        // notification is still posted.
                        Pattern pattern = Pattern.compile("version " + "(\\d+\\.\\d+)\\.\\d+" + " is out");
                        Matcher matcher = pattern.matcher(msg);
                        if (matcher.find()) {
                            String version = matcher.group(1);
                            Version.fromString(version).ifPresent(builder::withVersion);
                        }
                    } catch (Exception ex) {
                        Logger.error(ex, "Unable to parse version string in update message.");
                    }
                    updateNotifier.post(builder.build());
                }

                // After a posted notification the loop waits an hour here, and the reset counter
                // then adds one 3 s wait before the next check.
                counter = 0;
                try {
                    Thread.sleep(3600000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        };

        // The thread name records the notify setting at construction, e.g. Updates (true), and the
        // thread is running before the constructor returns.
        updateThread = new NamedThread(updateTask, "Updates (" + AppSettings.getInstance().isNotifyOnUpdates() + ")");
        updateThread.start();
    }

    /**
     * The multi-argument URI constructor quotes query characters that are illegal in a URI. The
     * host switches when FeatureFlags.ROBO is enabled, and the 3TMachine field is added only when
     * machine is non-null. Syntax errors are logged and give null.
     */
    private URL buildCheckUrl(License eulaLicense, String versionString, String setup, String machine) {
        try {
            String host = FeatureFlags.ROBO.isEnabled() ? "updates-ce.product.example" : "updates.product.example";
            URI query = new URI("https", host, "/check.php",
                    String.format("softwareId=%d&softwareVersion=%s&licenseInfo=%s&setup=%s&notify=%s%s",
                            eulaLicense.getEdition().getSoftwareId(), licenseInfo.getVersion(), versionString, setup,
                            AppSettings.getInstance().isNotifyOnUpdates(), null != machine ? "&3TMachine=" + machine : ""), "");
            return query.toURL();
        } catch (URISyntaxException | MalformedURLException ex) {
            Logger.error("UpdateManager: Failed to generate query string for updates {0}. UpdateManager aborts.", ex);
            return null;
        }
    }

    /**
     * Concatenates the license name with the visitor's suffix for the license's class, e.g. the
     * name plus .monthly for a monthly CollectionConfig.
     */
    private static String buildLicenseKey(License eulaLicense) {
        return eulaLicense.getName() + eulaLicense.accept(new ExpirySuffixVisitor());
    }
}
