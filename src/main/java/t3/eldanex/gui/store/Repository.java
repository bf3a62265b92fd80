/*
 * Declares a store of untyped values keyed by strings; CredentialStore implements it over a map.
 */
package t3.eldanex.gui.store;

import java.util.List;
import java.util.Set;

/**
 * Simple repository.
 */
public interface Repository {
	
	public void put(String key, Object value) throws Exception;
	
	public void remove(String key) throws Exception;
	
	public boolean containsKey(String key);
	
	public Object get(String key);
	
	public List values();
	
	public Set keys();
	
	
}
