/*
 * Combines ReceiverProperty with CallableProperty and declares no members of its own.
 */
package reflection;

public interface MutableReceiverProperty extends ReceiverProperty, CallableProperty {
}
