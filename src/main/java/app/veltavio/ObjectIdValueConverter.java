package app.veltavio;

import java.util.Arrays;

import org.bson.types.ObjectId;

class ObjectIdValueConverter extends ValueConverter {

	/**
	 * Fits any input to 12 bytes: 5 bytes get 7 zero bytes appended, 16 bytes keep the last 12. A
	 * 12-byte input is returned itself, not copied.
	 */
	public static byte[] toObjectIdBytes(final byte[] value) {
		if (value == null) {
			return new byte[12];
		}

		if (value.length < 12) {
			return Arrays.copyOf(value, 12);
		} else if (value.length > 12) {
			return Arrays.copyOfRange(value, value.length - 12, value.length);
		} else {
			return value;
		}
	}

	@Override
	public Object convertString(String str) {
		// Text that is not a valid id falls back to the plain string conversion.
		if (ObjectId.isValid(str)) {
			try {
				return new ObjectId(str);
			} catch (IllegalArgumentException e) {
				// Fallthrough.
			}
		}

		// Valid ObjectID format is 12 bytes, i.e. a 24 character string in hex.
		return super.convertString(str);
	}

	@Override
	public Object convertBytes(final byte[] bytes) {
		// If the byte array is > 12 bytes, then use the last 12 bytes.
		// If < 12 bytes, pad the end with 0s.
		if (bytes == null) {
			return super.convertBytes(bytes);
		}

		return new ObjectId(toObjectIdBytes(bytes));
	}
}
