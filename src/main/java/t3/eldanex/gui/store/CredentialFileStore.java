package t3.eldanex.gui.store;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.utils.SecureStorage;

/**
 * Manages persistence to a file.
 */
public class CredentialFileStore extends CredentialStore {

	protected final SecureStorage store;
	protected final Path path;
	
	public CredentialFileStore(SecureStorage store, Path path) throws Exception {
		this.store = store;
		this.path = path;
		
		init();
	}
	
	/**
	 * The file is created before its length is checked, so the length check never runs on a
	 * missing path.
	 */
	private void init() throws Exception {
		//ensuring the file exists
		createFileIfMissing();
		
		// This replaces the map set up by CredentialStore, so a new store starts empty before
		// loading.
		entries = new ConcurrentHashMap<>();
		
		// A zero-byte file and a null read both leave the store empty rather than failing.
		if(path.toFile().length() == 0) {
			//nothing to load, just return
			return;
		}
		
		//load the repository
		if(store.read(path) == null) {
			return;
		}
		
		load(store.read(path));
	}
	
	/**
	 * Values are kept as read. Subclasses override this to turn them into typed objects. A
	 * non-String key throws ClassCastException.
	 */
	protected void load(Map map) throws Exception {
		for(Iterator entriesIter = map.entrySet().iterator(); entriesIter.hasNext();) {
			Map.Entry entry = (Map.Entry)entriesIter.next();
			String key = (String)entry.getKey();
			entries.put(key, entry.getValue());
		}
	}
	
	/**
	 * Creates a file for the repository if it is missing.
	 * 
	 * @throws Exception In case there is error creating the file.
	 */
	private void createFileIfMissing() throws Exception {
		if(!path.toFile().exists()) {
			try {
				//create a new empty repository file
				store.write(path, new ConcurrentHashMap<>());
			} catch(Exception ex) {
				Logger.error("Unable to create file " + path.toAbsolutePath() + ".", ex);
				throw new Exception(
						"Unable to create file " + path.toAbsolutePath() + ".", ex);
			}
		}
	}
	
	@Override
	public void put(String phoneId, Object credential) throws Exception {
		// The entry is updated in memory first because snapshot() reads from entries. If the write
		// fails, the old value is restored, or the key removed, and an exception is thrown.
		Object oldValue = entries.get(phoneId);
		entries.put(phoneId, credential);
		
		if(!store.write(path, snapshot())) {
			//roll-back from the memory
			if(oldValue != null) {
				entries.put(phoneId, oldValue);
			} else {
				entries.remove(phoneId);
			}
			Logger.error("Failed to save to " + path.toAbsolutePath());
			throw new Exception("Failed to save to " + path.toAbsolutePath());
		}
	}
	
	@Override
	public void remove(String phoneId) throws Exception {
		// An absent key is a no-op, with no file write.
		if(!entries.containsKey(phoneId)) {
			Logger.debug("Cannot remove from the repository because key-value pair for the given key not found.");
			return;
		}
		Object oldValue = entries.get(phoneId);
		entries.remove(phoneId);
		
		if(!store.write(path, snapshot())) {
			//rollback the removal if failed
			if(oldValue != null) {
				entries.put(phoneId, oldValue);
			}
			Logger.error("Failed to remove from " + path.toAbsolutePath());
			throw new Exception("Failed to remove from " + path.toAbsolutePath());
		}
	}
	
	/**
	 * The write gets a separate map, so later changes to entries do not alter what is being saved.
	 * The values themselves are shared.
	 */
	protected Map snapshot() {
		//return a shallow copy of the entries map
		return new ConcurrentHashMap(entries);
	}
}
