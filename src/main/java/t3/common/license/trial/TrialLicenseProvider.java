/*
 * Builds and caches the trial licence of one edition from three per-edition settings: the start
 * instant, the version that started it and an active flag. The first getLicense call triggers
 * refresh. setTrial, setActive and clear each write the settings, save them and then refresh, so
 * the cached licence always matches what was stored. With no start instant stored, the licence is
 * the none licence.
 */
package t3.common.license.trial;

import java.time.Instant;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AppLicenseContext;
import t3.common.license.License;
import t3.utils.connman.version.AppVersion;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * Provides the trial of one edition. A trial exists only once {@link #setTrial(boolean)} has started it; its start is
 * kept in the settings.
 */
public class TrialLicenseProvider {
    static final int TRIAL_DAYS = 30;

    private final AppLicenseContext context;
    private final Edition edition;
    /**
     * Null until the first getLicense or refresh call, and replaced on every refresh.
     */
    private License license;

    public TrialLicenseProvider(AppLicenseContext context, Edition edition) {
        this.context = context;
        this.edition = edition;
    }

    public License getLicense() {
        if (license == null) {
            refresh();
        }
        return license;
    }

    public void refresh() {
        PropertyStore store = getStore();
        // -1 stands for a trial that was never started, since any stored epoch-millisecond start
        // is zero or more.
        long start = store.getLong(key("start"), -1);
        if (start < 0) {
            license = License.NONE_LICENSE;
            return;
        }
        AppVersion version = context.getVersion();
        // A stored "4.2.1" splits into three parts and becomes version 4.2.1; any other number of
        // parts falls back to the running version. A part that is not a number makes parseInt
        // throw.
        String[] parts = store.getString(key("version"), version.toVersionString()).split("\\.");
        AppVersion issueVersion = parts.length == 3
                ? AppVersion.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                : version;
        // The active flag defaults to true, so a trial that has just started is active until it is
        // switched off.
        license = new TrialLicense(EnumSet.of(edition), Instant.ofEpochMilli(start), issueVersion, TRIAL_DAYS,
                context.getCurrentTime(), store.getBoolean(key("active"), true));
    }

    public boolean isValid() {
        return getLicense().getStatus().isValid();
    }

    /**
     * Starts the trial (once: a trial that was started keeps its start), or switches it off.
     */
    public void setTrial(boolean value) {
        // Switching off writes only the active flag and keeps the start, so the trial's end date
        // does not move.
        if (!value) {
            setActive(false);
            return;
        }
        PropertyStore store = getStore();
        // The start and version are written only when no start exists yet, so calling this again
        // never restarts the clock.
        if (!store.contains(key("start"))) {
            store.setLong(key("start"), context.getCurrentTime().toEpochMilli());
            store.setString(key("version"), context.getVersion().toVersionString());
            store.save();
        }
        refresh();
    }

    public void setActive(boolean isActive) {
        PropertyStore store = getStore();
        store.setBoolean(key("active"), isActive);
        store.save();
        refresh();
    }

    /**
     * Removing all three keys makes the next refresh yield the none licence, and lets a later
     * setTrial(true) start a new trial.
     */
    public void clear() {
        PropertyStore store = getStore();
        store.remove(key("start"));
        store.remove(key("version"));
        store.remove(key("active"));
        store.save();
        refresh();
    }

    private String key(String name) {
        // Keys are per edition, as in "license.trial." plus the edition's constant name plus
        // ".start", so trials of different editions do not share settings.
        return "license.trial." + edition.name() + "." + name;
    }

    private static PropertyStore getStore() {
        return AppSettings.getInstance().getStore();
    }
}
