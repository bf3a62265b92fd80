package app.veltavio;

import com.google.gson.JsonElement;

import t3.utils.json.InvalidJsonException;

/**
 * Converter class that uses a string representation to determine how to parse JSON fields.
 */
class JsonValueConverter extends ValueConverter {

	@Override
	public Object convertJson(JsonElement value) {
		// The element is written back to text and parsed again, so JSON and string sources share
		// one path.
		if (value == null) {
			return null;
		}

		// All we are doing is forwarding from string.
		return convertString(value.toString());
	}

	@Override
	public Object convertString(String source) {
		if (source == null) {
			return null;
		}

		// Parse the string as JSON.
		try {
			return JsonConverter.fromString(source);
		} catch (InvalidJsonException e) {
			// Invalid JSON becomes a ConversionException with no message or cause.
			throw new ConversionException();
		}
	}
}
