/*
 * Singleton that asks the install4j update server for a newer release, decides from stored
 * preferences whether to tell the user, and drives the background download and install.
 * checkForUpdates is the quiet automatic path and performManualUpdateCheck the user-requested one.
 * Both store the server's answer in updateDescriptorEntry, which downloadUpdates, skipThisVersion
 * and getAvailableVersion later read, so a check must come first. Outcomes reach the UI only as
 * UpdateStatus values sent to observers. The reminder, skip and startup-install choices persist in
 * the Updates property store and steer the next automatic check.
 */
package t3.utils.online.updates;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Observable;
import java.util.Scanner;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.license.standalone.CommercialLicense;
import eldanex.gui.MainWindow;
import app.utils.AppEnvironment;
import app.utils.ManagedComponent;
import t3.utils.install4j.Callback;
import t3.utils.install4j.Install4jHelper;
import t3.utils.install4j.UpdateDescriptorEntry;
import t3.utils.install4j.UserCanceledException;
import t3.utils.runtime.RuntimeFlags;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PreferencesHub;
import t3.utils.settings.PropertyStore;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.DisplayDpi;

@SuppressWarnings("unused")
public class UpdateManager extends Observable implements ManagedComponent {

    /**
     * Singleton setup.
     */
    private static final UpdateManager INSTANCE = new UpdateManager();

    /** The id of the install4j background downloader application */
    public static final String BACKGROUND_DOWNLOADER_ID = "743";

    /**
     * Extra downloader argument that stays empty unless both URLs came from JVM options;
     * addUrlArgument adds nothing while it is empty.
     */
    private String urlArgument = "";
    private PropertyStore propertyStore = PreferencesHub.getInstance().getStore("Updates");
    private String updatesUrl;
    private String changelogUrl;
    private UpdateDescriptorEntry updateDescriptorEntry;
    private UpdateChecker licenseChecker;
    /**
     * Volatile so that a clear made by a download callback is seen by the thread that later calls
     * performManualUpdateCheck.
     */
    private volatile boolean isDownloadingUpdate = false;

    /**
     * Default constructor.
     */
    public UpdateManager() {
        // If initialize logs an IOException, a URL may remain null, and both check methods test
        // for that before use.
        this.initialize();
        this.updateDescriptorEntry = null;
    }

    /**
     * Gets a singleton instance of this class.
     *
     * @return the static instance
     */
    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private void initialize() {
        // Get the update links from install4j compiler variables
        try {
            this.updatesUrl = Install4jHelper.getCompilerVariable("sys.updatesUrl");
            this.changelogUrl = Install4jHelper.getCompilerVariable("changelog_url");

            // Get JVM options for URLs
            String updatesUrl = this.getUrlFromJVMOptions("-DupdateUrl");
            String changelogUrl = this.getUrlFromJVMOptions("-DchangeLogUrl");

            // Switch to the urls from the JVM options if both are found
            if (!updatesUrl.isEmpty() && !changelogUrl.isEmpty()) {
                this.updatesUrl = updatesUrl;
                this.changelogUrl = changelogUrl;
                this.urlArgument = "-VupdatesUrl=" + this.updatesUrl;
            }

            this.licenseChecker = new UpdateChecker(this.updatesUrl);
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Automatic check. It returns silently in offline or automation mode, on missing setup, on a
     * license checker veto, when the server is unreachable, when there is no update, or when the
     * version was skipped. Otherwise it downloads at once or notifies observers, as traced below.
     */
    public void checkForUpdates() {
        // Don't check for updates in offline mode
        if (Boolean.TRUE.equals(RuntimeFlags.isOfflineMode())) {
            return;
        }

        // Don't check for updates in automation mode
        if (Boolean.TRUE.equals(RuntimeFlags.isAutomationMode())) {
            return;
        }

        if (this.propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");
            return;
        }

        if ((this.updatesUrl == null) || (this.changelogUrl == null)) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");
            return;
        }

        // Ask the license checker whether updates should be checked
        if (!this.licenseChecker.shouldCheckForUpdates()) {
            return;
        }

        // Read the stored update preferences
        boolean updateOnNextStartup = Boolean.valueOf(this.propertyStore.getString("updateOnNextStartup"));
        boolean remindMeLater = Boolean.valueOf(this.propertyStore.getString("remindMeLater"));
        boolean skipThisVersion = Boolean.valueOf(this.propertyStore.getString("skipThisVersion"));
        String skippedVersion = this.propertyStore.getString("skippedVersion");
        LocalDateTime now = LocalDateTime.now();
        long remindMeOnMillis = 0;
        try {
            // A missing or unparsable remindMeOn leaves 0, the epoch, so any reminder counts as
            // due.
            remindMeOnMillis = Long.parseLong(this.propertyStore.getString("remindMeOn"));
        } catch (NumberFormatException ignored) {
        }
        // remindMeLater converts with the same ZoneOffset.UTC, so the stored time and
        // LocalDateTime.now() compare on the same basis.
        LocalDateTime remindMeOnTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(remindMeOnMillis), ZoneOffset.UTC);

        // Try to reach the update server
        try {
            this.updateDescriptorEntry = this.getUpdateDescriptorEntry();
        } catch (IOException e) {
            // Do not alert the user about failed automatic update checks
            return;
        }

        // Active update notifications are only shown if there actually is an update, this.updateDescriptorEntry is null otherwise
        if (this.updateDescriptorEntry == null) {
            return;
        }

        // Check if "Skip this version" was selected on a previous iteration and that the current version is still marked as skipped
        if (skipThisVersion) {
            // A release newer than the skipped one clears the skip flag, so the user is told about
            // it.
            if (this.updateDescriptorEntry.getNewVersion().equals(skippedVersion)) {
                // Quit and do nothing
                return;
            } else {
                // Set skip this version flag to false and allow execution to continue
                this.saveSkipThisVersion(false);
            }
        }

        // updateOnNextStartup, set by scheduleUpdate, wins over reminders. The download runs
        // blocking, and its STARTUP callback installs once install4j reports the update as
        // scheduled.
        if (updateOnNextStartup) {
            this.downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[]{"-q", "-Dinstall4j.keepLog=true"}, true, UpdateTrigger.STARTUP);
        } else if (remindMeLater) {
            // Before the due time nothing happens, and the reminder flag stays set until an AUTO
            // download or a later reminder choice clears it.
            if (now.isBefore(remindMeOnTime)) {
                // Do nothing
            } else {
                // It is time to remind the user, i.e. execute the rest of the method
                if (AppSettings.getInstance().isAutoDownloadEnabled()) {
                    // Auto-update enabled, download updates immediately
                    this.downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[]{"-q", "-Dinstall4j.keepLog=true"}, false, UpdateTrigger.AUTO);
                } else {
                    // An entry that is already downloaded only needs installing, so observers get
                    // a SCHEDULED status; otherwise they get a READY status. The license checker
                    // picks the COMM or NON_COMM variant.
                    if (this.updateDescriptorEntry.isDownloaded()) {
                        // setChanged must come before each notifyObservers, because
                        // java.util.Observable ignores the notification otherwise.
                        this.setChanged();
                        this.notifyObservers(this.getUpdateScheduledEvent());
                    } else {
                        this.setChanged();
                        this.notifyObservers(this.getUpdateReadyEvent());
                    }
                }
            }
        } else {
            if (AppSettings.getInstance().isAutoDownloadEnabled()) {
                // Auto-update enabled, download updates immediately
                this.downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[]{"-q", "-Dinstall4j.keepLog=true"}, false, UpdateTrigger.AUTO);
            } else {
                if (this.updateDescriptorEntry.isDownloaded()) {
                    this.setChanged();
                    this.notifyObservers(this.getUpdateScheduledEvent());
                } else {
                    this.setChanged();
                    this.notifyObservers(this.getUpdateReadyEvent());
                }
            }
        }
    }


    /**
     * Same as checkForUpdates() except that it ignores skipped versions and reminders, checks the commercial license
     * and notifies the observers of every outcome, including failures.
     */
    public void performManualUpdateCheck() {
        if (this.propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");
            return;
        }

        if ((this.updatesUrl == null) || (this.changelogUrl == null)) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");
            return;
        }

        // Check if we are already downloading
        if (this.isDownloadingUpdate) {
            this.setChanged();
            this.notifyObservers(UpdateStatus.ALREADY_DOWNLOADING_UPDATE);
            return;
        }

        // Try to reach the update server
        try {
            this.updateDescriptorEntry = this.getUpdateDescriptorEntry();
        } catch (IOException e) {
            // Unlike the automatic check, a server failure is reported to observers.
            this.setChanged();
            this.notifyObservers(UpdateStatus.FAILED_TO_REACH_UPDATE_SERVER);
            return;
        }

        // Check whether the commercial license covers the new release
        if (AppEnvironment.getLicense() instanceof CommercialLicense) {
            CommercialLicense l = (CommercialLicense) AppEnvironment.getLicense();
            if (!this.licenseChecker.isReleaseCovered(l)) {
                this.setChanged();
                this.notifyObservers(UpdateStatus.LICENSE_EXPIRED);
                return;
            }
        }

        // If updateDescriptorEntry is null, it is up-to-date
        if (this.updateDescriptorEntry == null) {
            // Notify subscribers
            this.setChanged();
            this.notifyObservers(UpdateStatus.ALREADY_UP_TO_DATE);
        } else {
            if (this.updateDescriptorEntry.isDownloaded()) {
                this.setChanged();
                this.notifyObservers(this.getUpdateScheduledEvent());
            } else {
                this.setChanged();
                this.notifyObservers(this.getUpdateReadyEvent());
            }
        }

    }

    /**
     * Returns null when no update is offered, when the entry is an archive that is not a single
     * bundle, and on cancellation, so callers treat all three as up to date. An IOException is
     * logged and rethrown so that callers can decide whether to report it.
     */
    private UpdateDescriptorEntry getUpdateDescriptorEntry() throws IOException {
        try {
            UpdateDescriptorEntry possibleUpdateEntry = Install4jHelper.getPossibleUpdateEntry(this.updatesUrl);
            if ((possibleUpdateEntry == null) || (possibleUpdateEntry.isArchive() && !possibleUpdateEntry.isSingleBundle())) {
                return null;
            } else {
                return possibleUpdateEntry;
            }
        } catch (IOException e) {
            Logger.error(e.getMessage());
            throw e;
        } catch (UserCanceledException e) {
            Logger.debug("UpdateManager: Update checked cancelled by the user, shouldn't happen.");
            return null;
        }
    }

    /**
     * Reads the changelog URL line by line and ends each line with a newline. A bad URL or a read
     * error is logged, and whatever was read so far is returned, possibly an empty string.
     */
    public String downloadChangelog() {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(this.changelogUrl);
            Scanner s = new Scanner(url.openStream());
            while (s.hasNextLine()) {
                sb.append(s.nextLine()).append("\n");
            }
        } catch (MalformedURLException e) {
            Logger.debug("Bad changelog url");
        } catch (java.io.IOException e) {
            Logger.error(e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Sets the downloading flag first; the trigger callbacks clear it, and a launch that throws
     * IOException clears it too, telling the observers of UPDATE_FAILED only for a manual download.
     */
    public void downloadUpdates(String appId, String[] args, boolean blocking, UpdateTrigger trigger) {
        // Set before anything else, so a manual check made during the launch sees
        // ALREADY_DOWNLOADING_UPDATE. Each callback and the IOException path clear it again.
        this.isDownloadingUpdate = true;

        // Pass the updates url on if it was taken from the JVM options
        args = this.addUrlArgument(args);

        // No-op default; each UpdateTrigger value replaces it below.
        Consumer<Integer> returnValueHandler = returnValue -> {
        };

        // callbacks
        switch (trigger) {
            case STARTUP:
                // STARTUP clears the startup flag and installs right away, but only when install4j
                // reports a scheduled update.
                returnValueHandler = returnValue -> {
                    if (Install4jHelper.isUpdateScheduled()) {
                        this.saveUpdateOnNextStartup(false);
                        this.update();
                    }
                    TelemetryLogger.INSTANCE.logUpdateDownload(
                            AppEnvironment.getProductInfo().getVersion(),
                            this.updateDescriptorEntry.getNewVersion(),
                            returnValue
                    );
                    this.isDownloadingUpdate = false;
                };
                break;
            case AUTO:
                // AUTO leaves installing to the user: it clears the reminder and sends a SCHEDULED
                // status to observers.
                returnValueHandler = returnValue -> {
                    if (Install4jHelper.isUpdateScheduled()) {
                        this.saveRemindMeLater(false);
                        this.setChanged();
                        this.notifyObservers(this.getUpdateScheduledEvent());
                    }
                    TelemetryLogger.INSTANCE.logUpdateDownload(
                            AppEnvironment.getProductInfo().getVersion(),
                            this.updateDescriptorEntry.getNewVersion(),
                            returnValue
                    );
                    this.isDownloadingUpdate = false;
                };
                break;
            case MANUAL:
                returnValueHandler = returnValue -> {
                    // MANUAL reports only the launcher's return value: 0 becomes
                    // UPDATE_DOWNLOADED, and anything else becomes UPDATE_FAILED.
                    if (returnValue == 0) {
                        this.setChanged();
                        this.notifyObservers(UpdateStatus.UPDATE_DOWNLOADED);
                    } else {
                        this.setChanged();
                        this.notifyObservers(UpdateStatus.UPDATE_FAILED);
                    }
                    TelemetryLogger.INSTANCE.logUpdateDownload(
                            AppEnvironment.getProductInfo().getVersion(),
                            this.updateDescriptorEntry.getNewVersion(),
                            returnValue
                    );
                    this.isDownloadingUpdate = false;
                };
                break;
        }

        // Check if the update has already been downloaded
        try {
            // Reads the entry from the last check, so that check must have found an update. An
            // already downloaded entry skips the launcher and runs the callback at once with 0 on
            // the calling thread.
            if (!this.updateDescriptorEntry.isDownloaded()) {
                Install4jHelper.launchApplication(appId, args, blocking, new Callback(returnValueHandler, () -> {
                }));
            } else {
                returnValueHandler.accept(0);
            }
        } catch (IOException e) {
            Logger.error(e.getMessage());
            this.isDownloadingUpdate = false;
            // Only a manual download tells observers about a launch failure; startup and automatic
            // downloads just log it.
            if (trigger == UpdateTrigger.MANUAL) {
                this.setChanged();
                this.notifyObservers(UpdateStatus.UPDATE_FAILED);
            }
        }
    }

    private UpdateStatus getUpdateReadyEvent() {
        // canInstallUpdate returning true selects the NON_COMM variant and false the COMM one;
        // getUpdateScheduledEvent applies the same rule.
        if (this.licenseChecker.canInstallUpdate()) {
            return UpdateStatus.UPDATE_READY_NON_COMM;
        } else {
            return UpdateStatus.UPDATE_READY_COMM;
        }
    }

    private UpdateStatus getUpdateScheduledEvent() {
        if (this.licenseChecker.canInstallUpdate()) {
            return UpdateStatus.UPDATE_SCHEDULED_NON_COMM;
        } else {
            return UpdateStatus.UPDATE_SCHEDULED_COMM;
        }
    }

    public void update() {
        // Runs install4j's scheduled update quietly with a splash text, and its callback closes
        // the main shell on the display thread.
        Install4jHelper.executeScheduledUpdate(Arrays.asList("-q", "-splash", "Updating " + AppEnvironment.getName() + "..."), true, () -> DisplayDpi.runOnDisplay(() -> {
            MainWindow.getShell().close();
        }));
    }

    public void scheduleUpdate() {
        // Only sets the flag; the next checkForUpdates that passes its guards starts the blocking
        // STARTUP download and install.
        this.saveUpdateOnNextStartup(true);
    }

    /**
     * Clears the reminder so that the next automatic check notifies again. The count drops by one
     * only when countDown is false.
     */
    public void remindMeOnNextStart(boolean countDown) {
        if (!countDown) this.saveDecRemindMeLaterCount();
        this.saveSkipThisVersion(false);
        this.saveRemindMeLater(false);
    }

    public void remindMeLater(boolean countDown) {
        if (!countDown) this.saveDecRemindMeLaterCount();
        this.saveSkipThisVersion(false);
        this.saveRemindMeLater(true);
        // Due three days from now. Automatic checks stay quiet until then.
        this.saveRemindMeOn(LocalDateTime.now().plusDays(3).toInstant(ZoneOffset.UTC).toEpochMilli());
    }

    public int getRemindMeLaterCount() {
        try {
            // The count is kept per installed product version. It falls back to 3 when no value is
            // stored or the value does not parse.
            String key = "remindMeCount" + AppEnvironment.getProductInfo().getVersion();
            return Integer.parseInt(this.propertyStore.getString(key));
        } catch (NumberFormatException ignored) {
            return 3; // Default count
        }
    }

    public void skipThisVersion() {
        this.saveSkipThisVersion(true);
        // Stores the version from the last check, so updateDescriptorEntry must be non-null.
        this.saveSkippedVersion(this.updateDescriptorEntry.getNewVersion());
    }

    private void saveUpdateOnNextStartup(boolean enabled) {
        if (this.propertyStore != null) {
            this.propertyStore.setBoolean("updateOnNextStartup", enabled);
            this.propertyStore.save();
        }
    }

    private void saveRemindMeLater(boolean enabled) {
        if (this.propertyStore != null) {
            this.propertyStore.setBoolean("remindMeLater", enabled);
            this.propertyStore.save();
        }
    }

    private void saveRemindMeOn(long millis) {
        if (this.propertyStore != null) {
            this.propertyStore.setLong("remindMeOn", millis);
            this.propertyStore.save();
        }
    }

    private void saveDecRemindMeLaterCount() {
        if (this.propertyStore != null) {
            // Reads the current count, 3 by default, and writes it back one lower, so a first
            // decrement stores 2. Nothing here stops it at zero.
            int count = this.getRemindMeLaterCount();
            count--;
            String key = "remindMeCount" + AppEnvironment.getProductInfo().getVersion();
            this.propertyStore.setInt(key, count);
            this.propertyStore.save();
        }
    }

    private void saveSkipThisVersion(boolean enabled) {
        if (this.propertyStore != null) {
            this.propertyStore.setBoolean("skipThisVersion", enabled);
            this.propertyStore.save();
        }
    }

    private void saveSkippedVersion(String version) {
        if (this.propertyStore != null) {
            this.propertyStore.setString("skippedVersion", version);
            this.propertyStore.save();
        }
    }

    public String getAvailableVersion() {
        // An empty string is returned before any check or after a check that found no update;
        // isInvalidVersion rejects it.
        if (this.updateDescriptorEntry == null) {
            return "";
        } else {
            return this.updateDescriptorEntry.getNewVersion();
        }
    }

    /**
     * Takes the first JVM argument that starts with the prefix and returns the text after its
     * first '='. For example, -DupdateUrl=abc gives abc. With no match the empty string has no
     * '=', so indexOf returns -1 and substring(0) returns empty.
     */
    private String getUrlFromJVMOptions(String prefix) {
        String option = ManagementFactory
                .getRuntimeMXBean()
                .getInputArguments()
                .stream()
                .filter(arg -> arg.startsWith(prefix))
                .findFirst()
                .orElse("");
        return option.substring(option.indexOf('=') + 1);
    }

    /**
     * Copies args into an array one longer and puts urlArgument last; without an override the same
     * array comes back.
     */
    private String[] addUrlArgument(String[] args) {
        if (this.urlArgument != null && !this.urlArgument.isEmpty()) {
            String[] newArgs = new String[args.length + 1];
            for (int i = 0; i < args.length; i++) {
                newArgs[i] = args[i];
            }
            newArgs[newArgs.length - 1] = this.urlArgument;
            return newArgs;
        }
        return args;
    }
}
