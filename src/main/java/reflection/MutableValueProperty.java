/*
 * Adds a Setter to a value property; the Setter is a MutableAccessor that also acts as a
 * one-argument function.
 */
package reflection;

import kotlin.jvm.functions.Function1;

public interface MutableValueProperty extends ValueProperty, CallableProperty {
    MutableValueProperty.Setter getSetter();

    public interface Setter extends MutableAccessor, Function1 {
    }
}
