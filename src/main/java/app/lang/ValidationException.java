/*
 * Final unchecked exception carrying only the message passed to its constructor.
 */
package app.lang;

public final class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }
}
