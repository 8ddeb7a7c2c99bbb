/*
 * Observer for sources that signal only success or failure, never items.
 */
package reactive;

/**
 * Callbacks from a source that only completes or fails: a Disposable handle, then one of the two.
 */
public interface CompletableObserver {
    void onSubscribe(disposables.Disposable d);

    void onComplete();

    void onError(Throwable e);
}
