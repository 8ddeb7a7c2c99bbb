/*
 * Declares dispose, which releases the resource, and isDisposed, which reports whether that has
 * happened.
 */
package disposables;

/**
 * A handle to a resource or a piece of work that can be let go of once; disposing again does
 * nothing.
 */
public interface Disposable {
    void dispose();

    boolean isDisposed();
}
