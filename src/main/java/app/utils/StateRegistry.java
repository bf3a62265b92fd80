package app.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stores a view state type as XML by its fields, and reads it back into an instance made by the factory registered
 * under the type's XML name, so the fields the XML does not hold (the transient ones) keep the values the factory
 * gives them.
 */
public abstract class StateRegistry implements Converter {

	private final Class<?> stateType;
	private final Map<String, Supplier<ViewState>> implementations = new HashMap<>();
	private ReflectionConverter fields;

	protected StateRegistry(Class<?> stateType) {
		this.stateType = stateType;
		// Called from the constructor, before subclass fields are set, so the implementation may
		// use only its argument.
		registerImplementations(implementations);
	}

	/**
	 * Puts the factory of each implementation under its XML name.
	 */
	protected abstract void registerImplementations(Map stateImpls);

	@Override
	public boolean canConvert(Class type) {
		return stateType.equals(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		fields().marshal(source, writer, context);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// The lookup key is the XML name of the type being read, not its Java name.
		String key = XmlSerializer.getInstance().getMapper().serializedClass(context.getRequiredType());
		Supplier<ViewState> factory = implementations.get(key);
		if (factory == null) {
			throw new ConversionException("No view state is registered as " + key);
		}
		// Filling the factory's instance, rather than a new one, is what keeps the values of
		// fields the XML does not hold.
		return fields().doUnmarshal(factory.get(), reader, context);
	}

	/**
	 * Built on first use. It is synchronized so that concurrent calls share one converter.
	 */
	private synchronized ReflectionConverter fields() {
		if (fields == null) {
			XStream xstream = XmlSerializer.getInstance();
			fields = new ReflectionConverter(xstream.getMapper(), xstream.getReflectionProvider());
		}
		return fields;
	}
}
