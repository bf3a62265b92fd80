/*
 * Dispatches an SQL column value, by its Java kind, to the matching method of a ValueConverter, so
 * the converter for the target field type decides which kinds it accepts; its inherited defaults
 * throw ConversionException for the rest.
 */
package app.veltavio;

import java.math.BigDecimal;
import java.util.Date;

import com.google.gson.JsonElement;

import t3.veltavio.result.ColumnValue;
import t3.veltavio.tosql.SqlValue;

/**
 * Hands a column value to the converter method for its Java kind.
 */
class EditorSupportBase implements SqlValue.Visitor {
	/**
	 * The only state the visits use; each non-null visit returns the converter's result unchanged.
	 */
	private final ValueConverter converter;

	EditorSupportBase(DocumentMapper mapper, ValueConverter converter, ColumnValue column) {
		this.converter = converter;
	}

	@Override
	public Object visitNull() {
		// A null column value bypasses the converter, so it never fails conversion whatever the
		// target type.
		return null;
	}

	@Override
	public Object visitString(String value) {
		return converter.convertString(value);
	}

	@Override
	public Object visitBoolean(Boolean value) {
		return converter.convertBoolean(value);
	}

	@Override
	public Object visitBytes(byte[] value) {
		return converter.convertBytes(value);
	}

	@Override
	public Object visitDate(Date value) {
		return converter.convertDate(value);
	}

	@Override
	public Object visitInteger(Integer value) {
		return converter.convertInteger(value);
	}

	@Override
	public Object visitLong(Long value) {
		return converter.convertLong(value);
	}

	@Override
	public Object visitDouble(Double value) {
		return converter.convertDouble(value);
	}

	@Override
	public Object visitDecimal(BigDecimal value) {
		return converter.convertDecimal(value);
	}

	@Override
	public Object visitJson(JsonElement value) {
		return converter.convertJson(value);
	}
}
