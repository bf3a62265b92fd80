/*
 * Keeps SshProfile objects in memory while the file holds plain maps. load turns each stored map
 * into a profile with SshProfile.fromMap, and snapshot turns each profile back with
 * SshProfile.toMap before every write.
 */
package t3.eldanex.gui.store;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.SecureStorage;
import t3.eldanex.gui.credential.SshProfile;

/**
 * Stores the SSH credentials.
 */
public class SshCredentialStorage extends CredentialFileStore {
	
	public SshCredentialStorage(SecureStorage store, Path path) throws Exception {
		super(store, path);
	}
	
	/**
	 * Called from the superclass constructor, before the body of this class's constructor runs.
	 */
	@Override
	protected void load(Map map) throws Exception {
		for(Iterator entriesIter = map.entrySet().iterator(); entriesIter.hasNext();) {
			Map.Entry entry = (Map.Entry)entriesIter.next();
			String key = (String)entry.getKey();
			SshProfile profile = SshProfile.fromMap((Map)entry.getValue());
			entries.put(key, profile);
		}
	}
	
	@Override
	protected Map snapshot() {
		Map copy = new ConcurrentHashMap();
		// Every stored value must be an SshProfile, or this cast fails when the store is saved.
		entries.forEach((s, sshCredentialGeneric) ->
			copy.put(s, SshProfile.toMap((SshProfile)sshCredentialGeneric)));
		return copy;
	}
}
