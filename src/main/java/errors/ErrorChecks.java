/*
 * Holds throwIfFatal, which rethrows JVM errors, ThreadDeath and linkage failures with their own
 * types, so that catch-all handlers can pass them on.
 */
package errors;

public final class ErrorChecks {
    private ErrorChecks() {
    }

    /** Rethrows the errors no caller can recover from; does nothing for any other Throwable. */
    public static void throwIfFatal(Throwable t) {
        // Ordinary exceptions, and other Errors such as AssertionError, fall through unchanged.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
