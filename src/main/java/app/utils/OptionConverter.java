package app.utils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Stores a {@link NameValueOption} with its version and the nodes of {@link CommandConverter}.
 */
class OptionConverter implements Converter {

    private final ConverterSpec spec = new CommandConverter();

    @Override
    public boolean canConvert(Class type) {
        return type == NameValueOption.class;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Attributes must be written before any child node, so the version goes first.
        writer.addAttribute("version", String.valueOf(CommandConverter.VERSION));
        spec.marshalOptions(source, writer, context);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        NameValueOption option = new NameValueOption();
        // Each child goes to the spec by its name, and moveUp returns to the option node before
        // the next one. The version attribute is not read here.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            spec.unmarshalOption(option, reader.getNodeName(), reader, context);
            reader.moveUp();
        }
        return option;
    }
}
