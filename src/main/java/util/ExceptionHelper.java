/*
 * Turns any Throwable into an unchecked exception that a caller can throw.
 */
package util;

public final class ExceptionHelper {
    private ExceptionHelper() {
    }

    /**
     * Throws an Error as it is; returns a RuntimeException as it is and wraps any other Throwable
     * in one, for the caller to throw.
     */
    public static RuntimeException wrap(Throwable error) {
        // Errors are thrown here rather than returned, so a caller writing throw wrap(e) never
        // reaches its own throw for them.
        if (error instanceof Error) {
            throw (Error) error;
        }
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error);
    }
}
