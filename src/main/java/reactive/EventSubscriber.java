/*
 * Receives a stream's subscription handle, its values, and an error or completion.
 */
package reactive;

public interface EventSubscriber<T> {
    void onSubscribe(disposables.Disposable d);

    void onComplete();

    void onError(Throwable e);

    void onNext(T t);



}
