/*
 * Adapts two single-method lambdas to Gson's serializer and deserializer interfaces, so one
 * registered object handles a type in both directions.
 */
package t3.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonConverter implements JsonDeserializer<Object>, JsonSerializer<Object> {
	private final ElementSerializer serializer;
	private final ElementDeserializer deserializer;

	public JsonConverter(ElementSerializer serializer, ElementDeserializer deserializer) {
		this.serializer = serializer;
		this.deserializer = deserializer;
	}

	/**
	 * The declared type and the context are ignored, and only the value reaches the lambda, so the
	 * lambda cannot hand nested values back to Gson.
	 */
	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		return serializer.serialize(src);
	}

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return deserializer.deserialize(json);
	}

}
