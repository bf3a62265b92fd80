/*
 * Keeps entries in a concurrent map behind two interfaces, and the credential-named methods
 * forward to the matching Repository methods. Subclasses that override put or remove, such as
 * CredentialFileStore, therefore change putCredential, deleteCredential and renameCredential as
 * well.
 */
package t3.eldanex.gui.store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

/**
 * Simple in-memory key-value repository.
 */
public class CredentialStore implements Repository, CredentialStoreApi {
	
	/**
	 * Subclasses read and write this map directly, and CredentialFileStore replaces it with a
	 * fresh map during construction.
	 */
	protected Map entries = new ConcurrentHashMap<>();
	
	
	public CredentialStore() {
	}
	
	@Override
	public void put(String key, Object value) throws Exception {
		entries.put(key, value);
	}
	
	@Override
	public void remove(String key) throws Exception {
		entries.remove(key);
	}
	
	@Override
	public boolean containsKey(String key) {
		return entries.containsKey(key);
	}
	
	@Override
	public Object get(String key) {
		return entries.get(key);
	}
	
	@Override
	public List values() {
		// Returns a copy, so later puts and removes do not change a list that has already been
		// returned.
		return new ArrayList<>(entries.values());
	}
	
	@Override
	public Set keys() {
		return new HashSet<>(entries.keySet());
	}
	
	/**
	 * Only logs an error and returns when oldKey is missing or newKey is already taken. remove
	 * runs before put, and both go to the subclass overrides, so in CredentialFileStore each step
	 * writes the file on its own.
	 */
	public synchronized void renameKey(String oldKey, String newKey) throws Exception {
		if(!entries.containsKey(oldKey)) {
			Logger.error("Old key " + oldKey + " does not exist.");
			return;
		}
		if(entries.containsKey(newKey)) {
			Logger.error("New key " + newKey + " exists already.");
			return;
		}
		
		// The value is read first because remove drops it from the map.
		Object ciValue = entries.get(oldKey);
		
		//the removal and the insertion are done as separate operations
		remove(oldKey);
		put(newKey, ciValue);
	}
	

	public void renameCredential(String oldName, String newName) throws Exception {
		renameKey(oldName, newName);
	}

	@Override
	public void putCredential(String credentialName, Object credential) throws Exception {
		put(credentialName, credential);
	}

	@Override
	public void deleteCredential(String name) throws Exception {
		remove(name);
	}

	@Override
	public boolean hasCredential(String credentialName) {
		return containsKey(credentialName);
	}

	@Override
	public Object getCredential(String credentialName) {
		return get(credentialName);
	}

	@Override
	public List listCredentials() {
		return values();
	}

	@Override
	public Set credentialNames() {
		return keys();
	}
}
