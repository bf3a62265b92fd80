package t3.access;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.AccessManagerStandIn;
import t3.common.net.oidc.LoginResult;
import t3.utils.settings.AppSettings;

class AccessManagerTest {

	@TempDir
	Path configDir;

	private AccessManagerStandIn standIn;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		standIn = AccessManagerStandIn.start(0);
	}

	@AfterEach
	void tearDown() throws Exception {
		standIn.stop();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void loginFlowOnTheEndpointSettingFindsTheServiceUpButIsRefused() throws Exception {
		AccessManagerSettings.getInstance().setEndpoint(standIn.getUrl());
		AccessManagerConfig.getInstance().load();

		DesktopLoginFlow flow = new DesktopLoginFlow();
		assertTrue(flow.isHealthy());
		LoginResult result = flow.login();
		assertTrue(result.getMessage().contains("403"), result.toString());
		assertNull(result.getIdToken());

		assertNull(new AccessManagerClient(URI.create(standIn.getUrl())).fetchUserProjects("unknown"));
	}
}
