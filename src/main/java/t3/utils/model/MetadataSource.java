package t3.utils.model;

import java.util.List;

import app.veltavio.TableName;
import t3.utils.datasets.Dataset;

/**
 * The column names of a dataset or of a table, for choosing join and field columns.
 */
public interface MetadataSource {

	List<String> listColumns(Dataset dataset);

	/**
	 * The same lookup as for a dataset, but for a table.
	 */
	List<String> listColumns(TableName table);
}
