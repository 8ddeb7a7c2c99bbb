/*
 * Gives lock-free helpers for an AtomicReference<Disposable> slot, with the enum constant DISPOSED
 * as a final marker that no helper ever replaces. update and replace loop on compareAndSet until
 * they either win or see the marker. dispose swaps the marker in.
 */
package disposables;

import java.util.concurrent.atomic.AtomicReference;

import plugins.Plugins;

/**
 * Atomic operations on a field that holds a Disposable. DISPOSED marks a field whose owner has
 * been disposed; whatever is set into such a field is disposed at once.
 */
public enum DisposableHelper implements Disposable {
    DISPOSED;

    public static boolean isDisposed(Disposable d) {
        return d == DISPOSED;
    }

    /** Swaps in d and disposes the handle it replaces. */
    public static boolean update(AtomicReference<Disposable> field, Disposable d) {
        for (;;) {
            Disposable current = field.get();
            // Once the slot holds DISPOSED, an incoming handle is disposed at once so it does not
            // outlive its owner, and false tells the caller the slot is closed.
            if (current == DISPOSED) {
                if (d != null) {
                    d.dispose();
                }
                return false;
            }
            // A failed compareAndSet means another thread changed the slot in between, so the loop
            // reads it again and retries.
            if (field.compareAndSet(current, d)) {
                if (current != null) {
                    current.dispose();
                }
                return true;
            }
        }
    }

    /** Swaps in d and leaves the handle it replaces alive. */
    public static boolean replace(AtomicReference<Disposable> field, Disposable d) {
        for (;;) {
            Disposable current = field.get();
            if (current == DISPOSED) {
                if (d != null) {
                    d.dispose();
                }
                return false;
            }
            if (field.compareAndSet(current, d)) {
                return true;
            }
        }
    }

    /** Marks the field disposed and disposes what it held; true only for the first call. */
    public static boolean dispose(AtomicReference<Disposable> field) {
        // The plain read skips the write when the slot is already closed.
        Disposable current = field.get();
        if (current != DISPOSED) {
            // getAndSet lets only one of the racing callers see an old value that is not DISPOSED,
            // so the old handle is disposed exactly once.
            current = field.getAndSet(DISPOSED);
            if (current != DISPOSED) {
                if (current != null) {
                    current.dispose();
                }
                return true;
            }
        }
        return false;
    }

    /** True when next may be taken as the upstream; a second upstream is disposed and reported. */
    public static boolean validate(Disposable current, Disposable next) {
        if (next == null) {
            Plugins.onErrorUndeliverable(new NullPointerException("next is null"));
            return false;
        }
        // A second upstream is disposed at once and sent to Plugins.onErrorUndeliverable, and the
        // current one is kept.
        if (current != null) {
            next.dispose();
            Plugins.onErrorUndeliverable(new IllegalStateException("Disposable already set!"));
            return false;
        }
        return true;
    }

    /**
     * The marker holds nothing, so disposing it does nothing, and it always reports that it is
     * disposed.
     */
    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
