package app.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads files as bytes and bytes as UTF-8 text.
 */
public final class IoUtils {

  private IoUtils() {
  }

  public static byte[] readFile(Path path) throws IOException {
    return Files.readAllBytes(path);
  }

  public static String toText(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
