package t3.utils.install4j;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pmw.tinylog.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.utils.AppEnvironment;
import app.utils.UrlConnections;

/**
 * The installer side of the update check: the feed addresses, the reading of the update feed ({@code updates.xml}:
 * {@code <updateDescriptor><entry newVersion="x.y.z" archive="false" singleBundle="false"/>...}), and the download
 * and install steps. This build has no installer, so the download ends with a failure and nothing is installed.
 */
public final class Install4jHelper {

	/**
	 * The feed addresses and the system properties that set them; by default the update feed stand-in on this
	 * machine.
	 */
	private static final String UPDATES_URL = "http://127.0.0.1:8772/updates.xml";
	private static final String CHANGELOG_URL = "http://127.0.0.1:8772/changelog.txt";

	private Install4jHelper() {
	}

	/**
	 * Only these two names are known; a system property overrides each default.
	 */
	public static String getCompilerVariable(String name) throws IOException {
		switch (name) {
		case "sys.updatesUrl":
			return System.getProperty("app.updatesUrl", UPDATES_URL);
		case "changelog_url":
			return System.getProperty("app.changelogUrl", CHANGELOG_URL);
		default:
			throw new IOException("Unknown compiler variable " + name);
		}
	}

	/**
	 * The entry of the feed with the highest version above the running one; null when there is none.
	 */
	public static UpdateDescriptorEntry getPossibleUpdateEntry(String url) throws IOException, UserCanceledException {
		String current = AppEnvironment.getVersion().toVersionString();
		UpdateDescriptorEntry best = null;
		// The stream is closed by try-with-resources, including when parsing fails.
		try (InputStream in = UrlConnections.openConnection(url).getInputStream()) {
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				Element element = (Element) entries.item(i);
				String version = element.getAttribute("newVersion");
				// An entry must be above the running version and strictly above the best so far;
				// on a tie, the first entry stays.
				if (compareVersions(version, current) > 0
						&& (best == null || compareVersions(version, best.getNewVersion()) > 0)) {
					best = new UpdateDescriptorEntry(version, Boolean.parseBoolean(element.getAttribute("archive")),
							Boolean.parseBoolean(element.getAttribute("singleBundle")));
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read the update feed " + url, e);
		}
		// Null when no entry is newer or the feed has no entries.
		return best;
	}

	/**
	 * Compares dotted versions segment by segment as numbers ("1.10.0" is above "1.9.2"); a missing segment counts as
	 * 0 and a part that is not a number as -1.
	 */
	public static int compareVersions(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		// For example, "1.2" against "1.2.0" gives 0, and "1.x" against "1.0" is lower, because x
		// counts as -1.
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int cmp = Integer.compare(segment(left, i), segment(right, i));
			if (cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

	private static int segment(String[] segments, int index) {
		if (index >= segments.length) {
			return 0;
		}
		try {
			return Integer.parseInt(segments[index].trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Always false in this build.
	 */
	public static boolean isUpdateScheduled() {
		return false;
	}

	/**
	 * There is no downloader in this build: the callback gets exit value 1, on its own thread unless blocking.
	 */
	public static void launchApplication(String appId, String[] args, boolean blocking, Callback callback) throws IOException {
		Logger.info("No update downloader in this build (application {})", appId);
		if (blocking) {
			// When blocking, the callback runs on the caller's thread before this returns.
			callback.exited(1);
		} else {
			// Otherwise the callback runs on this new thread, so any UI work in it must be
			// dispatched to the display thread.
			new Thread(() -> callback.exited(1), "update-downloader").start();
		}
	}

	/**
	 * Nothing is scheduled in this build, so nothing is installed and the program is not shut down.
	 */
	public static void executeScheduledUpdate(List<String> args, boolean wait, Runnable shutdown) {
		// The arguments, wait and shutdown are not used, so the program keeps running.
		Logger.info("No scheduled update to install");
	}
}
