/*
 * Completable observer that is also its own Disposable, keeping the upstream in the inherited
 * AtomicReference. onSubscribe stores it through DisposableHelper.update, dispose goes through
 * DisposableHelper.dispose, and isDisposed compares against the DISPOSED marker. Either terminal
 * event sets DISPOSED without disposing upstream. Completion has no other effect, while an error
 * is wrapped in ErrorWrapper and sent to Plugins.onErrorUndeliverable, as there is no downstream.
 */
package rx.internal.operators;

import java.util.concurrent.atomic.AtomicReference;

import reactive.CompletableObserver;
import disposables.Disposable;
import disposables.DisposableHelper;
import plugins.Plugins;
import errors.ErrorWrapper;

public final class ResultDisposable extends AtomicReference implements CompletableObserver, Disposable {
    private static final long serialVersionUID = -7545121636549663526L;

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.update(this, d);
    }
    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }
    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onComplete() {
        lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public void onError(Throwable e) {
        lazySet(DisposableHelper.DISPOSED);
        Plugins.onErrorUndeliverable(new ErrorWrapper(e));
    }
}
