package app.utils;

import java.util.Map;
import java.util.function.Function;

import com.google.common.collect.ForwardingMap;

/**
 * A map whose get makes, stores and returns a default value for a missing key.
 */
public class DefaultValueMap<K, V> extends ForwardingMap<K, V> {
    private final Map<K, V> delegate;
    private final Function<K, V> defaultValue;

    public DefaultValueMap(Map<K, V> delegate, Function<K, V> defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    @Override
    protected Map<K, V> delegate() {
        return delegate;
    }

    @Override
    public V get(Object key) {
        // A lookup stores the default, so containsKey and size change after get; a null default is
        // not stored.
        return delegate.computeIfAbsent((K) key, defaultValue);
    }
}
