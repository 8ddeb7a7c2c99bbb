/*
 * Sits between an upstream Disposable and a downstream EventSubscriber, and presents itself
 * downstream as a fusable queue. onSubscribe stores the upstream, keeps it as the queue when it is
 * fusable, and forwards itself downstream, then runs the afterSubscribe hook, only when isReady
 * allows. Subclasses negotiate fusion through requestUpstreamFusion, which records the granted
 * mode in sourceMode. The done flag lets only the first terminal signal reach downstream.
 */
package rx.internal.operators;

import disposables.Disposable;
import fusion.FusionCapable;
import fusion.QueueFusable;
import errors.ErrorChecks;
import disposables.DisposableHelper;
import plugins.Plugins;
import reactive.EventSubscriber;

public abstract class FuseableSubscriberBase<T, U> implements EventSubscriber<T>, QueueFusable<U> {
    protected int sourceMode;
    protected Disposable upstream;
    protected final EventSubscriber downstream;
    protected QueueFusable<T> queue;
    protected boolean done;
    public FuseableSubscriberBase(EventSubscriber downstream) { this.downstream = downstream; }
    @Override
    public final void onSubscribe(Disposable d) {
        // Upstream is stored only when DisposableHelper.validate accepts d against the current
        // upstream.
        if (DisposableHelper.validate(upstream, d)) {
            this.upstream = d;
            if (d instanceof QueueFusable) {
                queue = (QueueFusable) d;
            }
            if (isReady()) {
                downstream.onSubscribe(this);
                afterSubscribe();
            }
        }
    }
    protected void afterSubscribe() { }
    @Override
    public void clear() {
        // clear and isEmpty delegate to the upstream queue, which onSubscribe sets only for a
        // fusable upstream.
        queue.clear();
    }
    protected boolean isReady() { return true; }
    @Override
    public void dispose() {
        upstream.dispose();
    }
    /**
     * A fatal error is rethrown. Any other error first disposes upstream, so it stops before
     * downstream receives onError.
     */
    protected final void failWith(Throwable e) {
        ErrorChecks.throwIfFatal(e);
        upstream.dispose();
        onError(e);
    }
    protected final int requestUpstreamFusion(int mode) {
        FusionCapable qs = queue;
        // a mode with bit 4 set is not passed on to the upstream queue
        if (qs != null && (mode & 4) == 0) {
            // Returns 0 without a queue. Mode 2 granted as 2 sets sourceMode to 2, while mode 6 (2
            // with bit 4) returns 0 without asking upstream.
            int m = qs.requestFusion(mode);
            // A refusal (0) leaves the earlier sourceMode in place.
            if (m != 0) sourceMode = m;
            return m;
        }
        return 0;
    }
    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }
    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }
    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }
    @Override
    public void onComplete() {
        if (done) return;
        done = true;
        downstream.onComplete();
    }
    @Override
    public void onError(Throwable e) {
        // An error after a terminal event goes to Plugins.onErrorUndeliverable instead of
        // downstream.
        if (done) {
            Plugins.onErrorUndeliverable(e);
            return;
        }
        done = true;
        downstream.onError(e);
    }
}
