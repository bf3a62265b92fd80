package t3.utils.export;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

/**
 * The value type a CSV column is imported as (the type column of the field mapping).
 */
public enum FieldInfo {
	AUTO("Auto"), STRING("String"), INT32("Int32"), INT64("Int64"), DOUBLE("Double"), BOOLEAN("Boolean"), DATE("Date");

	public final String name;

	FieldInfo(String name) {
		this.name = name;
	}

	/**
	 * The value of the cell text in this type.
	 */
	public Object convert(String text) {
		return switch (this) {
		// AUTO guesses the type the same way as a CSV import without a type mapping.
		case AUTO -> DocumentTransfer.typed(text);
		case STRING -> text;
		// The explicit types trim the text and throw on text they cannot parse. STRING keeps the
		// text as it is.
		case INT32 -> Integer.valueOf(text.trim());
		case INT64 -> Long.valueOf(text.trim());
		case DOUBLE -> Double.valueOf(text.trim());
		case BOOLEAN -> Boolean.valueOf(text.trim());
		// Ten characters are read as yyyy-MM-dd at midnight UTC; anything else must be an ISO
		// instant.
		case DATE -> text.trim().length() == 10 ? Date.from(LocalDate.parse(text.trim()).atStartOfDay(ZoneOffset.UTC).toInstant())
				: Date.from(Instant.parse(text.trim()));
		};
	}
}
