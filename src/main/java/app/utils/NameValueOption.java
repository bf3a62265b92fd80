/*
 * Holds an option name with an optional value, where a null value means a bare name. Instances
 * compare and hash by both fields, and registerConverters hooks OptionConverter into XStream under
 * the alias Option.
 */
package app.utils;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.util.Objects;

/**
 * An option of the format {@code name=value} or {@code name}.
 *
 */
public final class NameValueOption {

    String name;
    String value;

    public NameValueOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValueOption(String name) {
        this(name, null);
    }

    public NameValueOption(NameValueOption other) {
        this.name = other.name;
        this.value = other.value;
    }

    public NameValueOption() {}

    /**
     * Only null counts as no value, so an empty string is a value here.
     */
    public boolean hasValue() {
        return value != null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Null and empty values both print as the bare name, so name a with "" and name a with
        // null print alike yet are not equal.
        return name + (Strings.isNullOrEmpty( value ) ? "" : "=" + value);
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof NameValueOption)) {
            return false;
        }
        NameValueOption other = (NameValueOption) o;
        return Objects.equals( name, other.name ) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash ( name, value );
    }

    public static void registerConverters ( XStream xstream ) {
        xstream.registerConverter(new OptionConverter ( ));
        xstream.aliasType("Option", NameValueOption.class);
    }


}
