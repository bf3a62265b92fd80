package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A property of a model object that a form edits: its value type, how it is written and read, and its label.
 * The writer may throw to reject a value; the exception's message says why.
 */
public class PropertyDescriptor<M, V> {

	private final Class<V> type;
	private final BiConsumer<M, V> writer;
	private final Function<M, V> reader;
	private final String label;

	public PropertyDescriptor(Class<V> type, BiConsumer<M, V> writer, Function<M, V> reader, String label) {
		this.type = type;
		this.writer = writer;
		this.reader = reader;
		this.label = label;
	}

	public Class<V> getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns the reader's value as it is, with no conversion to the type.
	 */
	public V read(M model) {
		return reader.apply(model);
	}

	/**
	 * Exceptions the writer throws reach the caller, and their message says why the value was
	 * rejected.
	 */
	public void write(M model, V value) {
		writer.accept(model, value);
	}
}
