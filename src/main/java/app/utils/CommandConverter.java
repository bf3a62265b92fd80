/*
 * Writes a NameValueOption's name and value for XStream as optional option and argument child
 * nodes, and reads them back one node at a time. The Object-typed ConverterSpec overrides cast and
 * delegate to the typed methods, so passing anything other than a NameValueOption throws
 * ClassCastException.
 */
package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class CommandConverter implements ConverterSpec {

  public static final Integer VERSION = 1;

  public CommandConverter() {
  }

  public void marshalOptions(final NameValueOption command, final HierarchicalStreamWriter writer, final MarshallingContext context) {

    // Null fields are left out rather than written empty, so after reading they keep whatever the
    // target object already held.
    if (null != command.name) {
      writer.startNode("option");
      writer.setValue(command.name);
      writer.endNode();
    }

    if (null != command.value) {
      writer.startNode("argument");
      writer.setValue(command.value);
      writer.endNode();
    }

  }

  public boolean unmarshalOption(
    final NameValueOption command,
    final String current,
    final HierarchicalStreamReader reader,
    final UnmarshallingContext context) {

    boolean nodeRead = false;
    // Returns true only for option or argument; false tells the caller that this node was not
    // consumed here. A null current throws NullPointerException from the string switch.
    switch (current) {
      case "option":
        command.name = reader.getValue();
        nodeRead = true;
        break;
      case "argument":
        command.value = reader.getValue();
        nodeRead = true;
        break;
    }

    return nodeRead;
  }

  @Override
  public void marshalOptions(final Object command, final HierarchicalStreamWriter writer, final MarshallingContext context) {
    marshalOptions((NameValueOption) command, writer, context);
  }

  @Override
  public boolean unmarshalOption(
    final Object command,
    final String current,
    final HierarchicalStreamReader reader,
    final UnmarshallingContext context) {
    return unmarshalOption((NameValueOption) command, current, reader, context);
  }

}
