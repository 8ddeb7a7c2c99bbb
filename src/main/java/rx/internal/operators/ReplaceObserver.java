/*
 * Forwards a single-value source's success or error to downstream. The subscription is not passed
 * on: onSubscribe hands it to DisposableHelper.replace on the shared ref, and
 * downstream.onSubscribe is never called, so whoever holds ref controls disposal of the current
 * source.
 */
package rx.internal.operators;

import java.util.concurrent.atomic.AtomicReference;

import reactive.ValueObserver;
import disposables.Disposable;
import disposables.DisposableHelper;

public final class ReplaceObserver implements ValueObserver {
    final AtomicReference ref;
    final ValueObserver downstream;

    public ReplaceObserver(AtomicReference ref, ValueObserver downstream) {
        this.ref = ref;
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.replace(ref, d);
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }

    @Override
    public void onSuccess(Object t) {
        downstream.onSuccess(t);
    }
}
