package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.Decimal128;


/**
 * Keeps most values in their native Java form, so only three kinds of value change type. Bytes
 * become BSON Binary, JSON goes through JsonConverter, and BigDecimal becomes Decimal128.
 */
class NativeValueConverter extends ValueConverter {

	@Override
	public Object convertString(String str) {
		return str;
	}

	@Override
	public Object convertBoolean(Boolean bool) {
		return bool;
	}

	@Override
	public Object convertBytes(byte[] bytes) {
		// Null bytes give an empty Binary rather than null.
		return (bytes != null)
				? new Binary(bytes)
				: new Binary(new byte[0]);
	}

	@Override
	public Object convertDate(Date date) {
		return date;
	}

	@Override
	public Object convertDouble(Double d) {
		return d;
	}

	@Override
	public Object convertInteger(Integer i) {
		return i;
	}

	@Override
	public Object convertJson(JsonElement json) {

		// A null JSON element stays null.
		if (json == null) {
			return null;
		}

		return JsonConverter.fromJsonElement(json);
	}

	@Override
	public Object convertLong(Long original) {
		return original;
	}

	@Override
	public Object convertDecimal(BigDecimal decimal) {
		return new Decimal128(decimal);
	}
}
