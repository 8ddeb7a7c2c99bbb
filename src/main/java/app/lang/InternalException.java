/*
 * Unchecked exception with no message or cause, built only by its no-argument constructor.
 */
package app.lang;

public class InternalException extends RuntimeException {
    public InternalException() {
    }
}
