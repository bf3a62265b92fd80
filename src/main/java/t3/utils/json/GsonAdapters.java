/*
 * Static Gson helpers: one reads an object member so that an absent member and a JSON null both
 * give null, and the other pairs two lambdas into one converter.
 */
package t3.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GsonAdapters {
	public static JsonElement getNonNullElement(JsonObject o, String name) {
		JsonElement element = o.get(name);
		if ((element == null) || element.isJsonNull()) {
			return null;
		}
		return element;
	}

	public static JsonConverter create(ElementSerializer serializer, ElementDeserializer deserializer) {
		return new JsonConverter(serializer, deserializer);
	}
}
