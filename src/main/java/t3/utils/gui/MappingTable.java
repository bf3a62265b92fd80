package t3.utils.gui;

import app.utils.AppFeature;
import app.utils.Edition;

/**
 * The note shown beside a feature the licence lacks: the first edition that grants it.
 */
public final class MappingTable {

	private MappingTable() {
	}

	public static String lookup(AppFeature feature, String place) {
		// Editions are tried in declaration order, so the first that grants the feature is named.
		for (Edition edition : Edition.values()) {
			if (edition.grants(feature)) {
				return "Available in " + edition.displayString() + " edition";
			}
		}
		return "Not available in this edition";
	}
}
