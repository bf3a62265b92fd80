package t3.common.license.app;

import java.time.Instant;

import t3.utils.connman.version.AppVersion;

/**
 * The running release as the licence checks see it: its version and the day it was issued.
 */
public class AppInfo {
    private final AppVersion version;
    private final Instant issueDate;

    public AppInfo(AppVersion version, Instant issueDate) {
        this.version = version;
        this.issueDate = issueDate;
    }

    /**
     * Version parts come from the release version given at construction.
     */
    public int getMajorVersion() {
        return version.getMajor();
    }

    public int getMinorVersion() {
        return version.getMinor();
    }

    public int getPatchVersion() {
        return version.getPatch();
    }

    /**
     * The instant this release was issued, as the licence checks compare it.
     */
    public Instant getIssueDate() {
        return issueDate;
    }
}
