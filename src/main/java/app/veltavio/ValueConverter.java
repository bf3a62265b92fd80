package app.veltavio;

import java.math.BigDecimal;
import java.util.Date;

import com.google.gson.JsonElement;

import app.utils.document.FieldType;

/**
 * Converts a value read from an SQL column to the value of a document field of one target type.
 * Each subclass handles the source kinds its target type accepts; any other kind fails with a
 * {@link ConversionException}, which the import's field error handler deals with.
 */
abstract class ValueConverter {

	/**
	 * The converter for a target field type. Types with no converter of their own keep the values
	 * as read.
	 */
	static ValueConverter forFieldType(FieldType type) {
		// OBJECT, DOCUMENT and ARRAY share the JSON converter. Any type not listed here falls to
		// the native converter instead of failing, so its values pass through as read.
		switch (type) {
			case STRING:
				return new TextValueConverter();
			case NUMBER:
				return new NumericValueConverter();
			case DATE:
				return new DateValueConverter();
			case BINARY:
				return new BinaryValueConverter();
			case OBJECT_ID:
				return new ObjectIdValueConverter();
			case OBJECT:
			case DOCUMENT:
			case ARRAY:
				return new JsonValueConverter();
			default:
				return new NativeValueConverter();
		}
	}

	/**
	 * Every convert method fails by default, so a subclass accepts exactly the source kinds it
	 * overrides. Each value kind has its own method.
	 */
	public Object convertString(String str) {
		throw new ConversionException();
	}

	public Object convertBoolean(Boolean bool) {
		throw new ConversionException();
	}

	public Object convertBytes(byte[] bytes) {
		throw new ConversionException();
	}

	public Object convertDate(Date date) {
		throw new ConversionException();
	}

	public Object convertDouble(Double d) {
		throw new ConversionException();
	}

	public Object convertInteger(Integer i) {
		throw new ConversionException();
	}

	public Object convertLong(Long l) {
		throw new ConversionException();
	}

	public Object convertDecimal(BigDecimal decimal) {
		throw new ConversionException();
	}

	public Object convertJson(JsonElement json) {
		throw new ConversionException();
	}
}
