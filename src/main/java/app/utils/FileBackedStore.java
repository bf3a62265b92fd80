/*
 * Keeps a map as XML in a file: read parses it with XStream, and write saves to a sibling ".tmp"
 * file, then moves that over the target. Both log failures under the store's name and return null
 * or false instead of throwing. Each call builds a fresh XStream.
 */
package app.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.ssh.SshCredentialContainer;

/**
 * A SecureStorage that keeps the map as XML in the given file. Secrets in it stay encrypted
 * (EncryptedPassword); the file is replaced in one move so a failed write leaves the old one.
 */
public class FileBackedStore implements SecureStorage {

	/**
	 * Used only in log messages.
	 */
	private final String name;

	public FileBackedStore(String name) {
		this.name = name;
	}

	@Override
	public Map read(Path path) {
		try (InputStream in = Files.newInputStream(path)) {
			return (Map) xstream().fromXML(in);
		} catch (Exception e) {
			Logger.error(e, "Cannot read store {} from {}", name, path);
			return null;
		}
	}

	@Override
	public boolean write(Path path, Map entries) {
		try {
			// Parent directories are created first so the first save into a new folder succeeds.
			Files.createDirectories(path.toAbsolutePath().getParent());
			Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
			try (OutputStream out = Files.newOutputStream(tmp)) {
				xstream().toXML(entries, out);
			}
			// ATOMIC_MOVE makes the move throw where the file system cannot do it atomically;
			// write then returns false.
			Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			return true;
		} catch (Exception e) {
			Logger.error(e, "Cannot write store {} to {}", name, path);
			return false;
		}
	}

	private static XStream xstream() {
		XStream xstream = new XStream();
		// Starting from NONE, any type not allowed below makes fromXML throw, and read then
		// returns null.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(java.util.Collection.class);
		xstream.allowTypes(new Class[] { String.class, Instant.class, EncryptedPassword.class, java.util.UUID.class,
				SshCredentialContainer.AUTH_MODE.class });
		return xstream;
	}
}
