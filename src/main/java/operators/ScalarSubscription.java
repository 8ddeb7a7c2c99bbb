/*
 * Holds the producer that delivers one fixed value to an EventSubscriber. It either pushes the
 * value in run or is polled as a one-item queue after fusion. Its state is the atomic integer of
 * AtomicQueueBase, which moves from START to FUSED or ON_NEXT and then to ON_COMPLETE, the state
 * that also reads as disposed.
 */
package operators;

import reactive.EventSubscriber;
import rx.internal.operators.AtomicQueueBase;

/**
 * Helpers for streams of exactly one known value.
 */
final class ScalarSubscription {
    private ScalarSubscription() {
    }

    /**
     * Emits its value and completes once, unless disposed first. A subscriber that asks for
     * synchronous fusion (mode 1) takes the value through poll instead.
     */
    static final class ScalarProducer<T> extends AtomicQueueBase implements Runnable {
        private static final long serialVersionUID = 3880992722410194083L;
        static final int START = 0;
        static final int FUSED = 1;
        static final int ON_NEXT = 2;
        static final int ON_COMPLETE = 3;

        final EventSubscriber<? super T> observer;
        final T value;

        ScalarProducer(EventSubscriber<? super T> observer, T value) {
            this.observer = observer;
            this.value = value;
        }

        @Override
        public int requestFusion(int mode) {
            // Only the synchronous bit is accepted; any other mode is refused with 0, and the
            // value is then pushed by run.
            if ((mode & 1) != 0) {
                lazySet(FUSED);
                return 1;
            }
            return 0;
        }

        @Override
        public T poll() {
            // The value is handed out once: the first poll after fusion moves to ON_COMPLETE, so
            // later polls return null.
            if (get() == FUSED) {
                lazySet(ON_COMPLETE);
                return value;
            }
            return null;
        }

        @Override
        public boolean isEmpty() {
            return get() != FUSED;
        }

        @Override
        public void clear() {
            lazySet(ON_COMPLETE);
        }

        @Override
        public void dispose() {
            set(ON_COMPLETE);
        }

        @Override
        public boolean isDisposed() {
            return get() == ON_COMPLETE;
        }

        @Override
        public void run() {
            // The compare-and-set lets only one call to run emit, and a fused or disposed producer
            // emits nothing here.
            if (get() == START && compareAndSet(START, ON_NEXT)) {
                observer.onNext(value);
                // onNext may dispose the producer, so completion is sent only if the state is
                // still ON_NEXT.
                if (get() == ON_NEXT) {
                    lazySet(ON_COMPLETE);
                    observer.onComplete();
                }
            }
        }
    }
}
