/*
 * Offers a null check that returns its argument, so a field can be assigned and checked in one
 * expression.
 */
package checks;

public final class NullChecks {
    private NullChecks() {
    }

    /** Returns value, or throws a NullPointerException with message when it is null. */
    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
