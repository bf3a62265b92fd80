/*
 * Mutable scan settings, a mode plus a document count, that convert to and from a plain map for
 * storage.
 */
package t3.eldanex.gui.fieldtree;

import java.util.HashMap;
import java.util.Map;

public class ScanSettings {
	private ScanMode scanMode;
	private int numDocsToScan;

	/**
	 * Defaults are quick mode and 200 documents.
	 */
	public ScanSettings() {
		scanMode = ScanMode.QUICK;
		numDocsToScan = 200;
	}

	private ScanSettings(ScanMode scanMode, int numDocsToScan) {
		this.scanMode = scanMode;
		this.numDocsToScan = numDocsToScan;
	}

	public ScanMode getScanMode() { return scanMode; }
	public int getNumDocsToScan() { return numDocsToScan; }

	public void setScanMode(ScanMode scanMode) { this.scanMode = scanMode; }
	public void setNumDocsToScan(int numDocsToScan) { this.numDocsToScan = numDocsToScan; }

	/**
	 * Keys are scanMode, holding the enum name, and numDocsToScan; fromMap reads the same keys.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("scanMode", scanMode.name());
		map.put("numDocsToScan", numDocsToScan);
		return map;
	}

	/**
	 * Throws if a key is missing: valueOf rejects null, and unboxing a null count fails.
	 */
	public static ScanSettings fromMap(Map map) {
		ScanMode mode = ScanMode.valueOf((String)map.get("scanMode"));
		int intValue = (int)map.get("numDocsToScan");
		return new ScanSettings(mode, intValue);
	}
}
