/*
 * Collects fields into a builder that starts with the object's simple class name. add returns the
 * helper so calls can be chained, and toString closes the brace without changing the builder.
 */
package com.estimote.coresdk.internal.text;

/**
 * Builds "Name{a=1, b=2}" strings.
 */
public class ToStringHelper {

    private final StringBuilder sb;
    private boolean first = true;

    private ToStringHelper(Object self) {
        sb = new StringBuilder(self.getClass().getSimpleName()).append('{');
    }

    public static ToStringHelper of(Object self) {
        return new ToStringHelper(self);
    }

    public ToStringHelper add(String name, Object value) {
        // The first flag suppresses the separator before the first field only.
        sb.append(first ? "" : ", ").append(name).append('=').append(value);
        first = false;
        return this;
    }

    @Override
    public String toString() {
        return sb.toString() + '}';
    }
}
