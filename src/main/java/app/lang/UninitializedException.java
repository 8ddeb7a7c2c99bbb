/*
 * Final unchecked exception without a message or cause; it cannot be subclassed.
 */
package app.lang;

public final class UninitializedException extends RuntimeException {
    public UninitializedException() {
    }
}
