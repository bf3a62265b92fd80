package t3.schema.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the values seen per value node during an analysis and hands each node its most
 * frequent values on flush. Objects and arrays are not counted; at most 1000 distinct values are
 * kept per node.
 */
public class ValueTracker {
	private static final int MAX_DISTINCT = 1000;
	private static final int TOP = 10;
	private final Map<ValueNode, Map<Object, Long>> counts = new HashMap<>();

	public void record(ValueNode node, Object value) {
		if (node instanceof ObjectNode || node instanceof ContainerNode) {
			return;
		}
		Map<Object, Long> values = counts.computeIfAbsent(node, n -> new HashMap<>());
		// Once 1000 distinct values are held, new values are dropped but known ones are still
		// counted.
		if (values.containsKey(value) || values.size() < MAX_DISTINCT) {
			values.merge(value, 1L, Long::sum);
		}
	}

	public void flush() {
		for (Map.Entry<ValueNode, Map<Object, Long>> entry : counts.entrySet()) {
			Map<Object, Long> top = new LinkedHashMap<>();
			// Highest counts first, keeping 10. Equal counts come out in no defined order.
			entry.getValue().entrySet().stream()
					.sorted(Map.Entry.<Object, Long>comparingByValue().reversed())
					.limit(TOP)
					.forEach(e -> top.put(e.getKey(), e.getValue()));
			entry.getKey().setValueCounts(Collections.unmodifiableMap(top));
		}
		// Clearing makes the next run start from zero counts.
		counts.clear();
	}
}
