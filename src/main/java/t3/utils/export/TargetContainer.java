package t3.utils.export;

import java.util.Map;

/**
 * What an export unit writes its files into.
 */
public abstract class TargetContainer extends ExportOptionsPage {

	public static TargetContainer fromMap(Map map) {
		// The cast holds because ExportConfig is the only class fromMap builds.
		return (TargetContainer) ExportOptionsPage.fromMap(map);
	}
}
