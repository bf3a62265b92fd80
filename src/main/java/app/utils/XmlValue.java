/*
 * Holds XML text and turns it into an object only on the first getValue call, then caches the
 * result. fromObject serializes eagerly, so getValue rebuilds the object from XML rather than
 * returning the original.
 */
package app.utils;

/**
 * Represents an object or serialized object.
 */
public class XmlValue {

  Object value = null;
  String xml;

  private XmlValue(String xml) {
    this.xml = xml;
  }

  public static XmlValue fromObject(Object object) {
    return new XmlValue(XmlSerializer.toXML(object));
  }

  public static XmlValue fromXml(String xml) {
    return new XmlValue(xml);
  }

  public Object getValue() {
    // A null result is not cached, so XML that decodes to null is parsed again on every call.
    if (null == value) {
      value = XmlSerializer.fromXML(xml);
    }
    return value;
  }

  public String getXml() {
    return xml;
  }

}
