/*
 * Functional contract that turns one Java object into a Gson JSON element.
 */
package t3.utils.json;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface ElementSerializer {
	public JsonElement serialize(Object obj);
}
