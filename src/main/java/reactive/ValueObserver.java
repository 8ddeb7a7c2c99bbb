/*
 * Callbacks for a single-value source: subscription handle, one untyped value, or error.
 */
package reactive;

public interface ValueObserver {
    void onSubscribe(disposables.Disposable d);


    void onError(Throwable e);

    void onSuccess(Object t);

}
