/*
 * Functional contract that turns one Gson JSON element into a Java object.
 */
package t3.utils.json;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface ElementDeserializer {
	public Object deserialize(JsonElement element);
}
