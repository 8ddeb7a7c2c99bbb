/*
 * Bundles a list of failures into one RuntimeException whose message gives the count, such as "3
 * exceptions occurred.".
 */
package errors;

import java.util.List;

/**
 * Several failures thrown as one; each of them is attached as a suppressed exception.
 */
public final class CompositeException extends RuntimeException {
    private static final long serialVersionUID = 3026362227162912146L;

    public CompositeException(List<Throwable> errors) {
        // An empty list gives "0 exceptions occurred." with no suppressed entries.
        super(errors.size() + " exceptions occurred.");
        for (Throwable t : errors) {
            addSuppressed(t);
        }
    }
}
