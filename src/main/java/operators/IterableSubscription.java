/*
 * Emits each element of an Iterable to a subscriber, either through a push loop or, when the
 * subscriber requests synchronous fusion, by letting it pull values through poll. subscribeActual
 * obtains the iterator and checks hasNext once. Errors at that stage and an empty source are
 * signalled without creating a producer. Otherwise the producer is handed to onSubscribe, and
 * subscribeActual runs the push loop only if requestFusion did not set fastPath during that call.
 * Cancellation is a volatile flag checked around each emission.
 */
package operators;

import checks.NullChecks;
import disposables.NoOpDisposable;
import errors.ErrorChecks;
import rx.internal.operators.NoOfferQueue;
import reactive.EventStream;
import reactive.EventSubscriber;

import java.util.Iterator;

/**
 * Emits the contents of an Iterable source.
 *
 * @param <T> the value type
 */
public final class IterableSubscription<T> extends EventStream<T> {
    final Iterable<? extends T> source;

    public IterableSubscription(Iterable<? extends T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(EventSubscriber<? super T> s) {

        Iterator<? extends T> it;

        // A failure from iterator() or the first hasNext() is passed to NoOpDisposable.error, and
        // the subscription ends without a producer.
        try {
            it = source.iterator();
        } catch (Throwable e) {
            ErrorChecks.throwIfFatal(e);
            NoOpDisposable.error(e, s);
            return;
        }

        boolean hasNext;

        try {
            hasNext = it.hasNext();
        } catch (Throwable e) {
            ErrorChecks.throwIfFatal(e);
            NoOpDisposable.error(e, s);
            return;
        }

        // An empty iterable completes at once, and no producer is created.
        if (!hasNext) {
            NoOpDisposable.complete(s);
            return;
        }

        IterableProducer iterableProducer = new IterableProducer<>(s, it);

        s.onSubscribe(iterableProducer);

        // fastPath can only have been set during onSubscribe, so this check must follow that call.
        if (!iterableProducer.fastPath) {
            iterableProducer.run();
        }

    }

    /**
     * Created only after hasNext has returned true once, so both run and the first poll may call
     * next without checking again.
     */
    static final class IterableProducer<T> extends NoOfferQueue<T> {
        final EventSubscriber<? super T> actual;
        final Iterator<? extends T> iterator;

        volatile boolean cancelled;

        /**
         * Set by requestFusion; when true the subscriber pulls through poll and run is never
         * called.
         */
        boolean fastPath;

        /**
         * empty turns true once the iterator is exhausted or clear is called; firstConsumed
         * records whether the pre-checked first element has been taken.
         */
        boolean empty;
        boolean firstConsumed;

        IterableProducer(EventSubscriber<? super T> actual, Iterator<? extends T> iterator) {
            this.actual = actual;
            this.iterator = iterator;
        }

        /**
         * Calls next before hasNext because entry already guarantees one element. For [a, b]: emit
         * a, hasNext true, emit b, hasNext false, then complete.
         */
        void run() {
            final EventSubscriber<? super T> subscriber = this.actual;
            final Iterator<? extends T> it = this.iterator;

            while (!isDisposed()) {

                T v;

                try {
                    // A null element is treated as an error and ends the stream.
                    v = NullChecks.requireNonNull(it.next(), "The iterator returned a null value");
                } catch (Throwable e) {
                    ErrorChecks.throwIfFatal(e);
                    subscriber.onError(e);
                    return;
                }

                subscriber.onNext(v);

                // The subscriber may dispose during onNext; stopping here avoids calling hasNext
                // or emitting further.
                if (isDisposed()) {
                    return;
                }

                boolean hasNext;

                try {
                    hasNext = it.hasNext();
                } catch (Throwable e) {
                    ErrorChecks.throwIfFatal(e);
                    subscriber.onError(e);
                    return;
                }

                if (!hasNext) {
                    // A cancelled stream is not completed.
                    if (!isDisposed()) {
                        subscriber.onComplete();
                    }
                    return;
                }
            }

        }

        @Override
        public int requestFusion(int requestedMode) {
            // only synchronous fusion (mode 1) is supported
            if ((requestedMode & 1) != 0) {
                // With fastPath set, subscribeActual skips run and the subscriber drives emission.
                // For example, requestedMode 3 has bit 1 set and gets 1 back.
                fastPath = true;
                return 1;
            }
            return 0;
        }

        @Override
        public T poll() {
            if (empty) {
                return null;
            }

            // The first poll skips hasNext because subscribeActual already checked it. For [a]:
            // the first poll returns a, and the second finds hasNext false, sets empty and returns
            // null.
            if (firstConsumed) {
                if (!iterator.hasNext()) {
                    empty = true;
                    return null;
                }
            } else {
                firstConsumed = true;
            }

            return NullChecks.requireNonNull(iterator.next(), "The iterator returned a null value");
        }

        @Override
        public boolean isEmpty() {
            return empty;
        }

        @Override
        public void clear() {
            // After clear, poll returns null without touching the iterator.
            empty = true;
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public void dispose() {
            cancelled = true;
        }
    }
}
