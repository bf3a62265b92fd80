/*
 * Checks desktop sign-in against the server started by AccessManagerStandIn, with settings kept in
 * a per-test temporary directory. The first test runs client.login on a worker thread while the
 * test thread acts as the browser, then checks the token, the subject and the projects. The second
 * checks that the provider's startLogin future completes.
 */
package t3.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.AccessManagerStandIn;
import t3.access.model.Workspace;
import t3.common.net.oidc.LoginResult;
import t3.utils.settings.AppSettings;

class AccessManagerTest {

	@TempDir
	Path configDir;

	private AccessManagerStandIn standIn;

	@BeforeEach
	void setUp() throws Exception {
		// The property is set before the reset so that settings built afterwards land in this
		// test's temporary directory.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		// Port 0 lets the system pick a free port, and getUrl hands the chosen address to the
		// tests.
		standIn = AccessManagerStandIn.start(0);
	}

	@AfterEach
	void tearDown() throws Exception {
		standIn.stop();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void loginOnTheEndpointSettingSignsInAtTheServiceAndListsItsProjects() throws Exception {
		AccessManagerSettings.getInstance().setEndpoint(standIn.getUrl());
		AccessManagerConfig.getInstance().load();
		assertTrue(new DesktopLoginFlow().isHealthy());

		AccessManagerClient client = new AccessManagerClient(URI.create(standIn.getUrl()));
		// login blocks until the redirect reaches its loopback, so it runs on its own thread while
		// this one fetches the sign-in address.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			Future<LoginResult> login = pool.submit(client::login);
			// The browser's part (none opens under Xvfb): the sign-in address, which the service redirects to the loopback.
			for (int i = 0; i < 100 && client.session.getSignInUrl() == null && !login.isDone(); i++) {
				// Polls at most 100 times at 50 ms, five seconds in all, and ends early once the
				// address appears or login has already finished.
				Thread.sleep(50);
			}
			// When login ended before publishing the address, the text of its result becomes the
			// failure message.
			assertNotNull(client.session.getSignInUrl(), login.isDone() ? login.get().toString() : "no sign-in");
			// Its answer is not awaited: the loopback stops once it has the code, maybe before the success page is fetched.
			HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
					.sendAsync(HttpRequest.newBuilder(URI.create(client.session.getSignInUrl())).build(), BodyHandlers.discarding());
			LoginResult result = login.get(10, TimeUnit.SECONDS);
			assertNotNull(result.getIdToken(), result.toString());
			assertEquals(AccessManagerStandIn.SUBJECT, client.session.getSubject());

			List<Workspace> projects = client.fetchUserProjects(result.getIdToken());
			assertEquals(List.of("Analytics", "Users"), projects.stream().map(Workspace::getName).toList());
			assertEquals("Reporting", ((Map) projects.get(0).getConnections().get(0)).get("name"));
			// An unrecognised token yields null rather than an empty list.
			assertNull(client.fetchUserProjects("unknown"));
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	void startLoginCompletesWithTheLoginResult() throws Exception {
		AccessManagerSettings.getInstance().setEndpoint("http://127.0.0.1:1");
		AccessManagerConfig.getInstance().load();
		AccessManagerConfig.getInstance().isEndpointValid();
		// Even with the endpoint on port 1 of the loopback, the future must complete within ten
		// seconds with a non-null result.
		assertNotNull(AccessManagerProvider.getInstance().startLogin(null).get(10, TimeUnit.SECONDS));
	}
}
