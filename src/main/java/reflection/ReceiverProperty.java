/*
 * Describes a property read through a receiver: get and getDelegate take the receiver, and both
 * the property and its Getter act as one-argument functions.
 */
package reflection;

import kotlin.jvm.functions.Function1;

public interface ReceiverProperty extends CallableProperty, Function1 {
    Object get(Object receiver);

    Object getDelegate(Object receiver);

    ReceiverProperty.Getter getGetter();

    public interface Getter extends CallableProperty.Accessor, Function1 {
    }
}
