/*
 * Test that accepts or rejects a single item of type T.
 */
package functions;

public interface Predicate<T> {
    boolean test(T item);
}
