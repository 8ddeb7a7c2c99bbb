/*
 * Wraps an error in a RuntimeException whose message names that error and whose cause is the
 * original throwable.
 */
package errors;

/**
 * Carries an error that reached an observer with no error callback.
 */
public final class ErrorWrapper extends RuntimeException {
    private static final long serialVersionUID = -6298857009889503852L;

    public ErrorWrapper(Throwable e) {
        super("The exception was not handled due to missing onError handler: " + e, e);
    }
}
