/*
 * Stores values as BSON Binary: byte arrays are wrapped as they are, and null becomes an empty
 * array.
 */
package app.veltavio;

import org.bson.types.Binary;

class BinaryValueConverter extends ValueConverter {

	@Override
	public Object convertBytes(byte[] bytes) {
		return (bytes != null)
				? new Binary(bytes)
				: new Binary(new byte[0]);

	}

	@Override
	public Object convertBoolean(Boolean bool) {
		// true becomes the single byte 1 and false the byte 0, which then goes through
		// convertBytes.
		final byte byteRepresentation = (byte) (bool ? 1 : 0);
		return convertBytes(new byte[]{byteRepresentation});
	}
}
