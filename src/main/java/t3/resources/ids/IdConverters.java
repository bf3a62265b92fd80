package t3.resources.ids;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import org.bson.types.ObjectId;

/**
 * Turns the UUID of a saved query into the object id the sharing service knows it by: the first twelve bytes of
 * the UUID.
 */
public final class IdConverters {

	private IdConverters() {
	}

	public static ObjectId toObjectId(UUID id) {
		ByteBuffer bytes = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
		return new ObjectId(Arrays.copyOf(bytes.array(), 12));
	}
}
