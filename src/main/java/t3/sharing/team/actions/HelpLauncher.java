package t3.sharing.team.actions;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.program.Program;

/**
 * Opens a topic of the online help in the browser; the help address is the system property {@code app.helpUrl}.
 */
public class HelpLauncher {

	static final String DEFAULT_URL = "https://docs.vendor.example/";

	public void open(String topic) {
		// The topic is URL-encoded as UTF-8, so spaces and ampersands cannot break the query.
		Program.launch(System.getProperty("app.helpUrl", DEFAULT_URL) + "?topic=" + URLEncoder.encode(topic, StandardCharsets.UTF_8));
	}
}
