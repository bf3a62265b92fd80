package t3.utils.export;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.schema.TypeCounts;
import t3.utils.sqlexport.mongomappings.ScalarFieldMapping;
import t3.veltavio.tosql.SqlType;

/**
 * The SQL column a field of a scanned collection is exported to: its name and SQL type.
 */
public class SqlColumnMapping {
	public String name;
	public SqlType type;

	/**
	 * The column named after the field, typed after the field's most frequent type.
	 */
	public SqlColumnMapping(DocumentField field) {
		name = field.getName();
		List<Map.Entry<FieldType, Double>> types = getWeightedTypes(field);
		// The most frequent scanned type wins; without counts, the field's own type is used.
		type = ScalarFieldMapping.defaultType(types.isEmpty() ? field.getFieldType() : types.get(0).getKey());
	}

	private SqlColumnMapping(String name, SqlType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * The types a scan found for the field with the share of documents each was found in, most frequent first;
	 * empty for a field that the scan did not count.
	 */
	public static List getWeightedTypes(DocumentField field) {
		List<Map.Entry<FieldType, Double>> weighted = new ArrayList<>();
		TypeCounts counts = field.getAttribute(TypeCounts.class).orElse(null);
		if (counts == null) {
			return weighted;
		}
		// Shares are count over total; for example, 3 strings and 1 int give 0.75 and 0.25.
		long total = 0;
		for (Object count : counts.countsByType.values()) {
			total += (Long) count;
		}
		for (Object entry : counts.countsByType.entrySet()) {
			Map.Entry<?, ?> typeCount = (Map.Entry<?, ?>) entry;
			weighted.add(new AbstractMap.SimpleEntry<>((FieldType) typeCount.getKey(), (Long) typeCount.getValue() / (double) total));
		}
		// Sorted highest share first; List.sort is stable, so ties keep the map's order.
		weighted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
		return weighted;
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("name", name);
		// The type is stored by enum name, and null round-trips as null.
		map.put("type", type == null ? null : type.name());
		return map;
	}

	public static SqlColumnMapping fromMap(Map map) {
		String type = (String) map.get("type");
		return new SqlColumnMapping((String) map.get("name"), type == null ? null : SqlType.valueOf(type));
	}
}
