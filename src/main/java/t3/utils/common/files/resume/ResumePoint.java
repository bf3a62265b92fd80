package t3.utils.common.files.resume;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import org.bson.Document;

import app.utils.Formatter;

/**
 * Where an incremental export stopped: the sortable field it resumes on, the greatest value written so far and
 * when. The points of an export file are kept beside it in {@code <file>.resume}, newest first.
 */
public class ResumePoint {
	private final String fieldName;
	private final Object lastValue;
	private final Date time;

	public ResumePoint(String fieldName, Object lastValue, Date time) {
		this.fieldName = fieldName;
		this.lastValue = lastValue;
		this.time = time;
	}

	/**
	 * The field the export resumes on.
	 */
	public String getFieldValue() {
		return fieldName;
	}

	public Object getLastValue() {
		return lastValue;
	}

	public boolean isValid() {
		// A point can resume only with a field and a value; a missing time is allowed.
		return fieldName != null && !fieldName.isEmpty() && lastValue != null;
	}

	public String getLabel() {
		Formatter formatter = new Formatter();
		// For example, "seq > 42 (<time>)", with value and time as the formatter writes them.
		return fieldName + " > " + formatter.format(lastValue) + " (" + formatter.format(time) + ")";
	}

	private static Path storeOf(Path exportFile) {
		// For example, export.json keeps its points in export.json.resume in the same directory.
		return exportFile.resolveSibling(exportFile.getFileName() + ".resume");
	}

	/**
	 * The stored points of the export file, newest first; none when nothing is stored.
	 */
	public static Deque<ResumePoint> load(Path exportFile) throws IOException {
		Deque<ResumePoint> points = new ArrayDeque<>();
		Path store = storeOf(exportFile);
		// A missing store, or a directory of that name, yields no points rather than an error.
		if (Files.isRegularFile(store)) {
			// Stored order is kept, so the first entry stays the newest.
			for (Document point : Document.parse(Files.readString(store, StandardCharsets.UTF_8)).getList("points", Document.class)) {
				points.add(new ResumePoint(point.getString("field"), point.get("value"), point.getDate("time")));
			}
		}
		return points;
	}

	/**
	 * Stores this point as the newest of the export file.
	 */
	public void save(Path exportFile) throws IOException {
		// Every save reads and rewrites the whole store. No point is ever dropped, so the file
		// grows with each save.
		Deque<ResumePoint> points = load(exportFile);
		points.addFirst(this);
		List<Document> stored = points.stream()
				.map(point -> new Document("field", point.fieldName).append("value", point.lastValue).append("time", point.time)).toList();
		// Written with the default settings of Document.toJson, which Document.parse reads back in
		// load.
		Files.writeString(storeOf(exportFile), new Document("points", stored).toJson(), StandardCharsets.UTF_8);
	}
}
