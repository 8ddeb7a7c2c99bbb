/*
 * Declares apply, the mapping step, which may also throw checked exceptions.
 */
package functions;

/**
 * Turns one value into another; it may fail with any Throwable.
 */
public interface MapperFunction<T, R> {
    R apply(T t) throws Throwable;
}
