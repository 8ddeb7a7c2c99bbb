/*
 * Immutable, serializable ValueHolder returning the value given at construction; toString prints
 * that value, or "null" for null.
 */
package app.lang;

import java.io.Serializable;

public final class EagerValue implements ValueHolder, Serializable {
    private final Object value;

    public EagerValue(Object value) {
        this.value = value;
    }

    @Override // app.lang.ValueHolder
    public Object getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
