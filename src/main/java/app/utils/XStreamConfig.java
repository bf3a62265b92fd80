/*
 * Registers the exception converter on an XStream instance and aliases Exception as the element
 * name for that class.
 */
package app.utils;

import com.thoughtworks.xstream.XStream;

public class XStreamConfig {
  public static void registerConverters(XStream xstream) {
    xstream.registerConverter(new ExceptionConverter());

    // Register aliases
    xstream.aliasType("Exception", Exception.class);
  }

}
