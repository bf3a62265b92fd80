package t3.utils.time;

import java.time.DateTimeException;
import java.time.ZoneId;

/**
 * Turns the time zone setting into a zone.
 */
public final class ZoneHelper {

	private ZoneHelper() {
	}

	/**
	 * The zone with the id, the system's when the id is empty or unknown.
	 */
	public static ZoneId toZoneId(String id) {
		if (id == null || id.isEmpty()) {
			return ZoneId.systemDefault();
		}
		try {
			return ZoneId.of(id);
		} catch (DateTimeException e) {
			return ZoneId.systemDefault();
		}
	}
}
