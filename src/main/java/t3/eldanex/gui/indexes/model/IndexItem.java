package t3.eldanex.gui.indexes.model;

import org.apache.commons.io.FileUtils;
import org.bson.Document;

/**
 * One index of a collection as listed by the server, with its size and usage.
 */
public class IndexItem {
	private final Document indexInfo;
	private final long size;
	private final String ageText;

	public IndexItem(Document indexInfo, long size, String ageText) {
		this.indexInfo = indexInfo;
		this.size = size;
		this.ageText = ageText;
	}

	public String getName() {
		return indexInfo.getString("name");
	}

	/** The index kind: the key's special type (text, 2dsphere, hashed, ...), else "regular"; unique and TTL are noted. */
	public String getType() {
		// The last string-valued key part wins, so {a: 1, b: "text"} gives "text". A unique index
		// with expireAfterSeconds on {created: 1} gives "unique regular (TTL)".
		String type = "regular";
		for (Object value : getKey().values()) {
			if (value instanceof String) {
				type = (String) value;
			}
		}
		if (indexInfo.getBoolean("unique", false)) {
			type = "unique " + type;
		}
		if (indexInfo.containsKey("expireAfterSeconds")) {
			type = type + " (TTL)";
		}
		return type;
	}

	public String getDetail() {
		return getKey().toJson();
	}

	public Number getSizeValue() {
		return size;
	}

	public String getSizeAsString() {
		// Rounds down to whole units: 1,500,000 bytes show as "1 MB".
		return FileUtils.byteCountToDisplaySize(size);
	}

	public String getAgeText() {
		return ageText;
	}

	public Document getIndexInfo() {
		return indexInfo;
	}

	public boolean isHidden() {
		return indexInfo.getBoolean("hidden", false);
	}

	private Document getKey() {
		Document key = indexInfo.get("key", Document.class);
		return key != null ? key : new Document();
	}
}
