/*
 * Runs UpdateManager against a local feed started on feedDir, whose URLs go into the
 * app.updatesUrl and app.changelogUrl properties. check writes a descriptor listing the given
 * versions, runs a manual check and returns the observed events followed by the available version.
 * automaticCheck runs an automatic check with a new manager each time, so skipped versions and
 * reminders must outlive the manager instance. stop clears the properties and resets AppSettings
 * for the next test.
 */
package t3.utils.online.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateFeedStandIn;
import t3.utils.settings.AppSettings;

class UpdateManagerTest {

    @TempDir
    Path configDir;
    @TempDir
    Path feedDir;
    UpdateFeedStandIn feed;

    @BeforeEach
    void start() throws Exception {
        System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
        AppSettings.reset();
        feed = UpdateFeedStandIn.start(feedDir, 0);
        System.setProperty("app.updatesUrl", feed.getUrl("updates.xml"));
        System.setProperty("app.changelogUrl", feed.getUrl("changelog.txt"));
        Files.writeString(feedDir.resolve("changelog.txt"), "Fixes\n");
    }

    @AfterEach
    void stop() throws Exception {
        feed.stop();
        System.clearProperty("app.updatesUrl");
        System.clearProperty("app.changelogUrl");
        System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
        AppSettings.reset();
    }

    private List<Object> check(String... versions) throws Exception {
        StringBuilder xml = new StringBuilder("<updateDescriptor>");
        for (String v : versions) {
            xml.append("<entry newVersion=\"").append(v).append("\" archive=\"false\" singleBundle=\"false\"/>");
        }
        Files.writeString(feedDir.resolve("updates.xml"), xml.append("</updateDescriptor>"));
        UpdateManager manager = new UpdateManager();
        List<Object> events = new ArrayList<>();
        manager.addObserver((o, arg) -> events.add(arg));
        manager.performManualUpdateCheck();
        // Appended after the events, so each expected list ends with the available version, which
        // is empty when none is offered.
        events.add(manager.getAvailableVersion());
        return events;
    }

    @Test
    void manualCheckOffersTheHighestNewerVersionWithItsChangelog() throws Exception {
        UpdateManager manager = new UpdateManager();
        // Versions must compare part by part as numbers: as plain text 1.9.2 would sort above
        // 1.10.0, yet 1.10.0 is the expected offer.
        assertEquals(List.of(UpdateStatus.UPDATE_READY_NON_COMM, "1.10.0"), check("0.9.9", "1.10.0", "1.9.2"));
        assertEquals("Fixes\n", manager.downloadChangelog());
    }

    UpdateManager automatic;

    /**
     * An automatic check by a new manager (as at a start) against a feed offering the version, in a file of its own.
     */
    private List<Object> automaticCheck(String version) throws Exception {
        Files.writeString(feedDir.resolve(version + ".xml"), "<updateDescriptor><entry newVersion=\"" + version
                + "\" archive=\"false\" singleBundle=\"false\"/></updateDescriptor>");
        System.setProperty("app.updatesUrl", feed.getUrl(version + ".xml"));
        automatic = new UpdateManager();
        List<Object> events = new ArrayList<>();
        automatic.addObserver((o, arg) -> events.add(arg));
        automatic.checkForUpdates();
        return events;
    }

    @Test
    void automaticCheckStaysSilentForASkippedVersionOrADueLaterReminder() throws Exception {
        assertEquals(List.of(UpdateStatus.UPDATE_READY_NON_COMM), automaticCheck("2.0.0"));
        automatic.skipThisVersion();
        // Once 2.0.0 is skipped, a new automatic check of it stays silent, while the newer 2.1.0
        // is still announced.
        assertEquals(List.of(), automaticCheck("2.0.0"));
        assertEquals(List.of(UpdateStatus.UPDATE_READY_NON_COMM), automaticCheck("2.1.0"));
        automatic.remindMeLater(false);
        assertEquals(List.of(), automaticCheck("2.1.0"));
    }

    @Test
    void manualCheckReportsUpToDateAndUnreachableFeed() throws Exception {
        // Neither 1.0.0 nor 0.10.0 may count as newer than the running version here.
        assertEquals(List.of(UpdateStatus.ALREADY_UP_TO_DATE, ""), check("1.0.0", "0.10.0"));
        feed.stop();
        // With the feed stopped, check still writes its file but the request fails, giving
        // FAILED_TO_REACH_UPDATE_SERVER.
        assertEquals(List.of(UpdateStatus.FAILED_TO_REACH_UPDATE_SERVER, ""), check("2.0.0"));
    }
}
