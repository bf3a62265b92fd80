package t3.eldanex.gui.aihelper.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The field hints of all collections the AI helper may name, written into the end of the system prompt.
 */
public class PromptDataSet {
	private final List<PromptDataInfo> infos;

	public PromptDataSet(List<PromptDataInfo> infos) {
		// The new list means later changes to the given list do not reach this set; the info
		// objects are shared.
		this.infos = new ArrayList<>(infos);
	}

	public List<PromptDataInfo> getInfos() {
		return infos;
	}

	public PromptDataSet copy() {
		// A deep copy: hints can be switched in the copy without touching this set.
		return new PromptDataSet(infos.stream().map(PromptDataInfo::copy).collect(Collectors.toList()));
	}

	/**
	 * The enabled fields of each collection, one collection a line: {@code collection: path (type), ...}.
	 * Collections with no enabled field are left out.
	 */
	public String getSuffix() {
		StringBuilder suffix = new StringBuilder();
		for (PromptDataInfo info : infos) {
			List<ColumnHint> enabled = info.isEnabled(true);
			if (enabled.isEmpty()) {
				continue;
			}
			// Every line starts with a newline, so the text goes straight after the header. For
			// example: "\nCollection orders has the fields: _id (ObjectId), total (Double)". With
			// no enabled field anywhere the result is "".
			suffix.append("\nCollection ").append(info.getKey().collection()).append(" has the fields: ")
					.append(enabled.stream().map(f -> f.getPath() + " (" + f.getType() + ")").collect(Collectors.joining(", ")));
		}
		return suffix.toString();
	}

	/**
	 * The part of the prompt the preview shows; the same text that is sent.
	 */
	public String getSummary() {
		// The preview therefore matches what is sent.
		return getSuffix();
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("infos", infos.stream().map(PromptDataInfo::toMap).collect(Collectors.toList()));
		return map;
	}

	public static PromptDataSet fromMap(Map map) {
		// A map without "infos" throws NullPointerException.
		return new PromptDataSet(((List<Map>) map.get("infos")).stream().map(PromptDataInfo::fromMap).collect(Collectors.toList()));
	}
}
