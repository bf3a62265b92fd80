package app.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Map converter that logs and skips any entry which fails to deserialize.
 */
public class OrderedMapConverter extends MapConverter {
  /**
   * Constructs a MapConverter.
   *
   * @param mapper the mapper
   */
  public OrderedMapConverter(Mapper mapper) {
    super(mapper);
  }

  @SuppressWarnings("unchecked")
  protected void putCurrentEntryIntoMap(HierarchicalStreamReader reader, UnmarshallingContext context, Map map, Map target) {
    try {
      reader.moveDown();
      Object key;
      try {
        key = readItem(reader, context, map);
      } finally {
        reader.moveUp();
      }

      reader.moveDown();
      Object value;
      try {
        value = readItem(reader, context, map);
      } finally {
        reader.moveUp();
      }
      target.put(key, value);
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /**
   * Registers an {@link OrderedMapConverter} instance into the specified XStream
   * object.
   *
   * @param xstream the XStream object where the converter should be registered
   */
  public static void register(final XStream xstream) {
    // Uses a priority above XStream's default of 0, so this converter wins over the built-in map
    // converter.
    xstream.registerConverter(new OrderedMapConverter(xstream.getMapper()), -1 + 2);
  }
}
