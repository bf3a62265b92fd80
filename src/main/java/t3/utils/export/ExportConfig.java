package t3.utils.export;

import java.nio.file.Path;

/**
 * The output folder of a mongodump export: the tool lays out the database and collection files in it itself.
 */
public class ExportConfig extends TargetContainer {

	public ExportConfig(Path folder) {
		super(folder);
	}
}
