package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes an object's fields as child nodes and reads them back one node at a time, for an XStream converter.
 */
public interface ConverterSpec {

  /**
   * Nodes written here must be recognised by unmarshalOption; an unknown name returns false and is
   * left to the caller.
   */
  void marshalOptions(Object command, HierarchicalStreamWriter writer, MarshallingContext context);

  /**
   * @return whether the node named {@code current} was one of the object's
   */
  boolean unmarshalOption(Object command, String current, HierarchicalStreamReader reader, UnmarshallingContext context);
}
