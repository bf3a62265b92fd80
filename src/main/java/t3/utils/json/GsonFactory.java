/*
 * Lazily builds one shared Gson that writes only @Expose fields. It stores Instant as epoch
 * milliseconds and ObjectId as its hex string, and reads both back the same way.
 */
package t3.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.time.Instant;

import org.bson.types.ObjectId;

public class GsonFactory {
	private static Gson gson = null;

	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls return the
	 * cached one.
	 */
	public static synchronized Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder() //
					.excludeFieldsWithoutExposeAnnotation() //
					.registerTypeAdapter(Instant.class, GsonAdapters.create( //
							(Object src) -> new JsonPrimitive(((Instant) src).toEpochMilli()), //
							(JsonElement e) -> Instant.ofEpochMilli(e.getAsLong()))) //
					.registerTypeAdapter(ObjectId.class, GsonAdapters.create( //
							(Object src) -> new JsonPrimitive(((ObjectId) src).toHexString()), //
							(JsonElement e) -> new ObjectId(e.getAsString()))) //
					.create();
		}
		return gson;
	}
}
