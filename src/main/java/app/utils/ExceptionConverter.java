/*
 * Converts exceptions to and from XStream nodes. marshal writes the class name and message, plus
 * the class and stack trace as strings when ObjectStrings can serialize them. readException
 * collects every child node into a map by name, then tries to rebuild the original type through
 * its public String constructor. When that fails it falls back to a plain Exception whose message
 * starts with the class name, and the stored stack trace is put back on whichever exception
 * results.
 */
package app.utils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * XStream converter that stores an exception's class, message and stack trace.
 */
public class ExceptionConverter implements Converter {

  /**
   * Constructs a ExceptionConverter.
   *
   */
  public ExceptionConverter() {
    super();
  }

  public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
    Exception e = (Exception) source;

    writer.startNode("className");
    writer.setValue(e.getClass().getName());
    writer.endNode();

    writer.startNode("message");
    // A null message is written as empty text, so a rebuilt exception reports an empty message
    // rather than null.
    writer.setValue(null != e.getMessage() ? e.getMessage() : "");
    writer.endNode();

    // The class and stack trace nodes are skipped when serialize returns null; reading then falls
    // back to className and keeps the new exception's own trace.
    String classString = ObjectStrings.serialize(e.getClass());
    if(null != classString) {
      writer.startNode("class");
      writer.setValue(classString);
      writer.endNode();
    }

    String stackTraceString = ObjectStrings.serialize(e.getStackTrace());
    if((null != stackTraceString)) {
      writer.startNode("stackTrace");
      writer.setValue(stackTraceString);
      writer.endNode();
    }
  }

  public Exception readException(final HierarchicalStreamReader reader, final UnmarshallingContext context) {

    Map<String, String> nodes = new HashMap<>();
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // A repeated node name keeps only its last value, and the order of the children does not
      // matter.
      nodes.put(reader.getNodeName(), reader.getValue());
      reader.moveUp();
    }

    Exception e = null;

    String message = nodes.get("message");
    String classString = nodes.get("class");
    Class clazz = (Class) ObjectStrings.deserialize(classString);
    // canConvert accepts only non-null Exception subclasses, so a missing class or a non-exception
    // class goes to the fallback.
    if (canConvert(clazz)) {
      Constructor constr = null;
      try {
        // Only a public one-argument String constructor is looked up; types without one are logged
        // and rebuilt through the fallback.
        constr = clazz.getConstructor(new Class[]{String.class});
      } catch (NoSuchMethodException e1) {
        Logger.warn(e1);
      }

      if (null != constr) {
        try {
          e = (Exception) constr.newInstance(message);
        } catch (IllegalAccessException | InvocationTargetException | InstantiationException e1) {
          Logger.error(e1);
        }
      }

    } else {
      Logger.warn("not a subclass of {}: {}", Exception.class.getName(), clazz != null ? clazz.getName() : null);
    }

    // Fall back to a plain exception carrying the original class name
    if (null == e) {
      String className = nodes.get("className");
      // E.g. className java.io.IOException with message disk full gives "java.io.IOException: disk
      // full"; a missing message node prints as null.
      e = new Exception(String.format("%s: %s", className, message));
    }

    StackTraceElement[] stackTrace = (StackTraceElement[]) ObjectStrings.deserialize(nodes.get("stackTrace"));
    if (null != stackTrace) {
      e.setStackTrace(stackTrace);
    }
    return e;
  }

  /**
   * XStream also uses this for converter lookup, so this converter claims every Exception subclass
   * it is asked about.
   */
  public boolean canConvert(final Class clazz) {
    return null != clazz && Exception.class.isAssignableFrom(clazz);
  }

  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    return readException(reader, context);
  }

}
