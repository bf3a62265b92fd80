package t3.utils.export;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A file output: the folder and the file name in it; its text is the file's path. The field names are the ones
 * stored data uses (see ScriptJob.registerConverters).
 */
public class ExportConfig extends TargetContainer {

	/**
	 * ExportOptionsPage.fromMap uses this value to pick the class.
	 */
	static final String TYPE = "FILE";

	private final String aAi;
	private final String bVv;

	public ExportConfig(String folder, String fileName) {
		this.aAi = folder;
		this.bVv = fileName;
	}

	/**
	 * A folder output, e.g. of mongodump, which lays out the database and collection files in it itself.
	 */
	public ExportConfig(Path folder) {
		this(folder.toString(), "");
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public Map toMap() {
		// These keys are what fromMap and stored data read; renaming one breaks loading saved
		// configs.
		Map map = new HashMap();
		map.put("type", TYPE);
		map.put("folder", aAi);
		map.put("fileName", bVv);
		return map;
	}

	public static ExportConfig fromMap(Map map) {
		return new ExportConfig((String) map.get("folder"), (String) map.get("fileName"));
	}

	@Override
	public boolean equals(Object o) {
		// Equal when folder and file name are equal; hashCode uses the same two fields.
		return o instanceof ExportConfig other && Objects.equals(aAi, other.aAi) && Objects.equals(bVv, other.bVv);
	}

	@Override
	public int hashCode() {
		return Objects.hash(aAi, bVv);
	}

	@Override
	public String toString() {
		return new File(aAi, bVv).getPath();
	}
}
