/*
 * Builds one shared XStream lazily on the first call, restricted to types matching the allowed
 * package patterns and given the converters of three registrars; toXML and fromXML both go through
 * it.
 */
package app.utils;

import com.thoughtworks.xstream.XStream;

/**
 * The XStream instance, with the program's converters and aliases, that stores objects as XML.
 */
public final class XmlSerializer {

  private static XStream xstream;

  private XmlSerializer() {
  }

  /**
   * Synchronized, so concurrent first calls build only one instance; the field is set only after
   * all registration, so if a registrar throws it stays null and the next call tries again.
   */
  public static synchronized XStream getInstance() {
    if (xstream == null) {
      XStream configured = new XStream();
      configured.allowTypesByWildcard(new String[] { "app.**", "t3.**", "utils.**", "eldanex.**", "java.**", "org.bson.**" });
      XStreamConfig.registerConverters(configured);
      NameValueOption.registerConverters(configured);
      utils.docsview.DocsTableViewState.registerConverters(configured);
      xstream = configured;
    }
    return xstream;
  }

  public static String toXML(Object object) {
    return getInstance().toXML(object);
  }

  public static Object fromXML(String xml) {
    return getInstance().fromXML(xml);
  }
}
