package t3.utils.export;

import java.util.Map;

/**
 * Where a unit's output goes; stored as a map with its "type" and rebuilt from it by {@link #fromMap(Map)}.
 */
public abstract class ExportOptionsPage {

	public abstract String getType();

	public abstract Map toMap();

	public static ExportOptionsPage fromMap(Map map) {
		// FILE is the only known type; any other type, or a missing one, throws.
		if (!ExportConfig.TYPE.equals(map.get("type"))) {
			throw new IllegalArgumentException("Unknown output type " + map.get("type"));
		}
		return ExportConfig.fromMap(map);
	}
}
