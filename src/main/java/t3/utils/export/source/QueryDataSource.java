package t3.utils.export.source;

import org.bson.Document;

import com.mongodb.client.MongoIterable;

import t3.eldanex.gui.fieldtree.ScanSettings;
import t3.utils.connman.ServerConnection;

/**
 * A source whose documents can be scanned for their fields.
 */
public interface QueryDataSource extends DataSource {

	/**
	 * The documents the scan settings pick from the source.
	 */
	MongoIterable<Document> createScanQuery(ServerConnection connection, ScanSettings settings);
}
