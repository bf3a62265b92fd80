/*
 * Parses a JSON string with Gson into a tree and then maps the tree recursively to plain Java
 * values: Documents for objects in key order, Lists for arrays, and Boolean, Integer, Long, Double
 * or String for primitives.
 */
package app.veltavio;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import t3.utils.json.InvalidJsonException;

/**
 * Turns JSON read from SQL columns into document values: objects become Documents, arrays Lists.
 */
final class JsonConverter {

	private static final Gson GSON = new Gson();

	private JsonConverter() {
	}

	/**
	 * Parses strict JSON text; anything else, trailing text included, throws InvalidJsonException.
	 */
	static Object fromString(String text) throws InvalidJsonException {
		try {
			JsonReader reader = new JsonReader(new StringReader(text));
			reader.setLenient(false);
			JsonElement element = GSON.getAdapter(JsonElement.class).read(reader);
			// The reader stops after the first value, so text such as "{} x" is caught only by
			// this peek.
			if (reader.peek() != JsonToken.END_DOCUMENT) {
				throw new InvalidJsonException("Unexpected text after the JSON value");
			}
			return fromJsonElement(element);
		} catch (IOException | RuntimeException e) {
			// Gson reports syntax errors as runtime exceptions, so both kinds are rewrapped with
			// their message.
			throw new InvalidJsonException(e.getMessage());
		}
	}

	static Object fromJsonElement(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			Document document = new Document();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				document.put(entry.getKey(), fromJsonElement(entry.getValue()));
			}
			return document;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			element.getAsJsonArray().forEach(e -> list.add(fromJsonElement(e)));
			return list;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			String number = primitive.getAsString();
			try {
				// Integers that fit in an int stay Integer, such as 42; 3000000000 becomes a Long;
				// text Long cannot parse, such as 1.5 or 1e3, falls back to a Double.
				long l = Long.parseLong(number);
				return (l == (int) l) ? (Object) (int) l : (Object) l;
			} catch (NumberFormatException e) {
				return primitive.getAsDouble();
			}
		}
		return primitive.getAsString();
	}
}
