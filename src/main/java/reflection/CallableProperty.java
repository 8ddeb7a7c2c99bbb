/*
 * Describes a reflected property with const and lateinit flags; its Accessor is itself a callable
 * function.
 */
package reflection;

public interface CallableProperty extends KCallable {
    boolean isConst();

    boolean isLateinit();

    public interface Accessor extends CallableFunction {
    }
}
