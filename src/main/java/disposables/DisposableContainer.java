/*
 * Contract for a holder of disposables that can add, remove, or remove and dispose them.
 */
package disposables;


public interface DisposableContainer {
    boolean add(Disposable d);

    boolean remove(Disposable d);

    boolean removeAndDispose(Disposable d);
}
