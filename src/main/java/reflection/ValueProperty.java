/*
 * Describes a property read without a receiver; get, getDelegate and its Getter take no arguments,
 * matching Function0.
 */
package reflection;

import kotlin.jvm.functions.Function0;

public interface ValueProperty extends CallableProperty, Function0 {
    Object get();

    Object getDelegate();

    ValueProperty.Getter getGetter();

    public interface Getter extends CallableProperty.Accessor, Function0 {
    }
}
