/*
 * Delivers at most one value, a completion or an error to a downstream EventSubscriber, and acts
 * itself as a queue when downstream asks for async fusion. The state lives in the inherited
 * AtomicInteger: FUSED_EMPTY after fusion, POLL_READY while a fused value waits, POLL_CONSUMED
 * after poll or clear, COMPLETE after a direct terminal, CANCELLED after dispose. In fused mode,
 * emit stores the value and signals onNext(null) for downstream to poll; otherwise it passes the
 * value directly.
 */
package rx.internal.operators;

import plugins.Plugins;
import reactive.EventSubscriber;

/**
 * Queue that carries at most one value. State flags: 8 means async fusion was requested. Once any
 * of 2, 4, 16 or 32 is set, emit, complete and fail do nothing.
 */
public abstract class FusedSubscription extends AtomicQueueBase {
    private static final long serialVersionUID = -5502432239815349361L;
    protected final EventSubscriber downstream;

    protected Object value;

    public FusedSubscription(EventSubscriber downstream) {
        this.downstream = downstream;
    }

    @Override
    public final int requestFusion(int mode) {
        // only asynchronous fusion (mode 2) is supported
        if ((mode & 2) != 0) {
            // Marks fused mode so that emit stores the value instead of passing it in onNext.
            lazySet(FUSED_EMPTY);
            return 2;
        }
        return 0;
    }
    public final void complete() {
        // FUSED_EMPTY (8) is not in the mask, so complete still works in fused mode before any
        // emit.
        if ((get() & (COMPLETE | CANCELLED | POLL_READY | POLL_CONSUMED)) != 0) {
            return;
        }
        lazySet(COMPLETE);
        downstream.onComplete();
    }
    @Override
    public final void clear() {
        lazySet(POLL_CONSUMED);
        value = null;
    }
    public final void emit(Object t) {
        int state = get();
        if ((state & (COMPLETE | CANCELLED | POLL_READY | POLL_CONSUMED)) != 0) {
            return;
        }

        EventSubscriber subscriber = downstream;
        // Only the exact FUSED_EMPTY state takes the fused path; state 0 delivers directly. Fused
        // trace: the value is stored, the state becomes 16, onNext(null) follows, and poll returns
        // the value and sets 32.
        if (state == FUSED_EMPTY) {
            value = t;
            lazySet(POLL_READY);
            subscriber.onNext(null);
        } else {
            lazySet(COMPLETE);
            subscriber.onNext(t);
        }
        // Downstream may dispose during onNext, which sets CANCELLED; onComplete is then skipped.
        if (get() != CANCELLED) {
            subscriber.onComplete();
        }
    }

    @Override
    public void dispose() {
        set(CANCELLED);
        value = null;
    }

    public final void fail(Throwable e) {
        if ((get() & (COMPLETE | CANCELLED | POLL_READY | POLL_CONSUMED)) != 0) {
            Plugins.onErrorUndeliverable(e);
            return;
        }

        lazySet(COMPLETE);
        downstream.onError(e);
    }


    @Override
    public final boolean isDisposed() {
        return get() == CANCELLED;
    }
    @Override
    public final boolean isEmpty() {
        // Empty in every state except POLL_READY, the state in which a fused value is waiting.
        return get() != POLL_READY;
    }
    @Override
    public final Object poll() {
        if (get() == POLL_READY) {
            Object v = value;
            value = null;
            lazySet(POLL_CONSUMED);
            return v;
        }
        return null;
    }
    static final int FUSED_EMPTY = 8;
    static final int CANCELLED = 4;
    static final int COMPLETE = 2;
    static final int POLL_READY = 16;
    static final int POLL_CONSUMED = 32;
}
