/*
 * Reads the JVM's sun.arch.data.model system property; when it is unset, both bit checks return
 * false.
 */
package app.utils;

public class ArchUtils {

  public static String getArchDataModel() {
    return System.getProperty("sun.arch.data.model");

  }

  public static boolean is32Bit() {
    return "32".equals(getArchDataModel());
  }

  public static boolean is64Bit() {
    return "64".equals(getArchDataModel());
  }
}
