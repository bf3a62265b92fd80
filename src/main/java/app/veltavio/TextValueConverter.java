/*
 * Renders each value type as text. A null string becomes "", bytes become Base64, dates use a
 * fixed UTC pattern, and numbers, booleans and JSON go through NumberFormatter.
 */
package app.veltavio;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.NumberFormatter;

class TextValueConverter extends ValueConverter {

	@Override
	public Object convertString(String s) {
		return Strings.nullToEmpty(s);
	}

	@Override
	public Object convertBoolean(Boolean bool) {
		return NumberFormatter.format(bool);
	}

	@Override
	public Object convertBytes(byte[] bytes) {
		// Standard Base64 with padding; for example, the bytes {1,2,3} give "AQID".
		return BaseEncoding.base64().encode(bytes);
	}

	/**
	 * The result does not depend on the local zone; for example, new Date(0) gives "1970-01-01
	 * 00:00:00".
	 */
	@Override
	public Object convertDate(Date date) {
		// Formatted in a fixed UTC timezone.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
			.format(date.toInstant());
	}

	@Override
	public Object convertDouble(Double d) {
		return NumberFormatter.format(d);
	}

	@Override
	public Object convertInteger(Integer i) {
		return NumberFormatter.format(i);
	}

	@Override
	public Object convertJson(JsonElement value) {
		return NumberFormatter.format(value);
	}

	@Override
	public Object convertLong(Long l) {
		return NumberFormatter.format(l);
	}

	@Override
	public Object convertDecimal(BigDecimal d) {
		return NumberFormatter.format(d);
	}
}
