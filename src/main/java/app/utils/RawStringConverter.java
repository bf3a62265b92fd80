/*
 * Writes a string value straight into BSON JSON output through writeRaw, with no quoting or
 * escaping; convert casts its argument, so a value that is not a String throws ClassCastException.
 */
package app.utils;

import org.bson.json.Converter;
import org.bson.json.StrictJsonWriter;

class RawStringConverter implements Converter {
  public RawStringConverter() {
  }

  public void writeRawString(String value, StrictJsonWriter writer) {
    writer.writeRaw(value);
  }

  public void convert(final Object value, final StrictJsonWriter writer) {
    writeRawString((String) value, writer);
  }
}
