/*
 * Checks that SSH profiles written through SshCredentialStorage outlive the storage instance and a
 * rename, and that profiles compare equal by their settings rather than by object identity. Each
 * call to open builds a new storage over the same backing store and list path, so later reads only
 * see what earlier instances persisted.
 */
package t3.eldanex.gui.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import app.utils.FileBackedStore;
import app.utils.ResourcePaths;
import eldanex.gui.ConfigFixture;
import t3.eldanex.gui.credential.SshProfile;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.ssh.SshCredentialContainer;

class SshCredentialStorageTest extends ConfigFixture {

	/**
	 * Returns a fresh instance on every call; reusing one object would not show that the data
	 * outlives it.
	 */
	private static SshCredentialStorage open() throws Exception {
		return new SshCredentialStorage(new FileBackedStore("credentials"), ResourcePaths.resolve("ssh.list"));
	}

	@Test
	void profilesSurviveRestartAndRename() throws Exception {
		SshProfile profile = new SshProfile("bastion");
		profile.setServerDescription(new ServerAddress("127.0.0.1", 2222));
		profile.setUsername("tester");
		profile.setAuthMode(SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
		profile.setSshPassword(EncryptedPassword.of("secret"));
		open().putCredential("bastion", profile);

		SshCredentialStorage reopened = open();
		// The rename goes through a second instance and the read through a third, so the rename
		// must be persisted and not only held in memory.
		reopened.renameCredential("bastion", "jump");

		SshProfile loaded = (SshProfile) open().getCredential("jump");
		assertEquals(Set.of("jump"), open().credentialNames());
		assertEquals(profile, loaded);
		// The password must come back decryptable to the same plain text, not just as an equal
		// encrypted object.
		assertEquals("secret", loaded.getSshPassword().decrypt());
	}

	@Test
	void profilesEqualBySettingsNotIdentity() {
		SshProfile a = new SshProfile("a");
		a.setUsername("u");
		SshProfile copy = SshProfile.copy(a);
		assertEquals(a, copy);
		assertEquals(a.hashCode(), copy.hashCode());
		// Changing only the copy must break equality, which shows that the copy does not share
		// settings with the original.
		copy.setUsername("v");
		assertNotEquals(a, copy);
	}
}
