/*
 * Bundles an application version, a license issue date and a "now" instant into one immutable
 * value, so license code reads them from here rather than from the environment. current() fills it
 * from AppEnvironment's app info and TimeSource at call time. The constructors let callers pin any
 * version and clock, as LicenseManager.testAllLicenses does to evaluate licenses against versions
 * other than the running one.
 */
package t3.common.license;

import java.time.Instant;

import t3.common.license.app.AppInfo;
import app.utils.AppEnvironment;
import t3.utils.connman.version.AppVersion;
import t3.utils.time.TimeSource;

public class AppLicenseContext {
    private final AppVersion version;
    private final Instant issueDate;
    private final Instant currentTime;

    public AppLicenseContext(int majorVersion, int minorVersion, int patchLevel, Instant issueDate, Instant currentTime) {
        this(AppVersion.of(majorVersion, minorVersion, patchLevel), issueDate, currentTime);
    }

    public AppLicenseContext(AppVersion version, Instant issueDate, Instant currentTime) {
        this.version = version;
        this.issueDate = issueDate;
        this.currentTime = currentTime;
    }

    /**
     * The time is captured once, so repeated getCurrentTime calls on the same object return the
     * same instant; a new context is needed to see time advance.
     */
    public static AppLicenseContext current() {
        AppInfo appInfo = AppEnvironment.getAppInfo();

        Instant currentTime = TimeSource.now();
        return new AppLicenseContext(appInfo.getMajorVersion(),
                appInfo.getMinorVersion(),
                appInfo.getPatchVersion(),
                appInfo.getIssueDate(),
                currentTime);
    }

    public AppVersion getVersion() {
        return version;
    }

    public Instant getIssueDate() {
        return issueDate;
    }

    public Instant getCurrentTime() {
        return currentTime;
    }
}
