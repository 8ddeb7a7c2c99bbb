/*
 * Declares call, which returns the source's value with no subscription and no checked exception.
 */
package callables;

/**
 * A source whose single value is known when it is built, so callers may read it without
 * subscribing.
 */
public interface ValueCallable<T> {
    T call();
}
