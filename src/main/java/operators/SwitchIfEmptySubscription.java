package operators;

import disposables.DisposableHolder;
import disposables.Disposable;
import reactive.EventSubscriber;
import reactive.Source;

/**
 * Mirrors a source and, when it completes without an item, subscribes the same subscriber to the
 * fallback source other. Downstream gets one DisposableHolder, whose content onSubscribe replaces,
 * first with the source's handle and then with other's, so disposal reaches whichever source is
 * active. Errors from either source pass straight down.
 */
public final class SwitchIfEmptySubscription<T> extends UpstreamSubscription<T, T> {
    final Source<? extends T> other;

    public SwitchIfEmptySubscription(Source<T> source, Source<? extends T> other) {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(EventSubscriber<? super T> s) {

        SwitchIfEmptySubscriber<T> parent = new SwitchIfEmptySubscriber<>(s, other);
        // Downstream gets the holder, so the handle swapped in by onSubscribe later, including the
        // one from other, is what disposal reaches.
        s.onSubscribe(parent.serial);

        // The source is subscribed only after downstream holds its handle, so downstream can
        // dispose before the source emits.
        source.subscribe(parent);
    }

    static final class SwitchIfEmptySubscriber<T> implements EventSubscriber<T> {
        final EventSubscriber<? super T> actual;
        final Source<? extends T> other;
        final DisposableHolder serial;
        /**
         * Stays true until the first item or the first completion, whichever comes first.
         */
        boolean empty;

        SwitchIfEmptySubscriber(EventSubscriber<? super T> actual, Source<? extends T> other) {
            this.actual = actual;
            this.other = other;
            this.empty = true;
            this.serial = new DisposableHolder();
        }

        @Override
        public void onSubscribe(Disposable subscription) {
            // Called once for the source and again for other, each time replacing the handle that
            // disposal goes to.
            serial.update(subscription);
        }

        @Override
        public void onNext(T t) {
            if (empty) {
                empty = false;
            }
            actual.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            // An error never causes a switch: it ends downstream even when no item came.
            actual.onError(e);
        }

        @Override
        public void onComplete() {
            // If the source completes without emitting, this same subscriber switches to other.
            // The empty flag is cleared first, so other's completion finishes downstream.
            if (empty) {
                empty = false;
                other.subscribe(this);
            } else {
                actual.onComplete();
            }
        }

    }
}
