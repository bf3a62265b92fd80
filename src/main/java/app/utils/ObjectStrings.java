package app.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import org.pmw.tinylog.Logger;

/**
 * Serializable objects as Base64 text of their Java serialization.
 */
public final class ObjectStrings {

  private ObjectStrings() {
  }

  /**
   * @return the text, or null when the object cannot be serialized
   */
  public static String serialize(Object object) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the stream flushes it, so the bytes are read only after the try block.
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(object);
    } catch (IOException e) {
      Logger.warn(e, "Cannot serialize {}", object);
      return null;
    }
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }

  /**
   * @return the object, or null for null text or text that does not hold one
   */
  public static Object deserialize(String text) {
    if (text == null) {
      return null;
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
      return in.readObject();
    } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
      Logger.warn(e, "Cannot deserialize an object");
      return null;
    }
  }
}
