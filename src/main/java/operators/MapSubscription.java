/*
 * Applies a mapper to each value from an upstream source before passing it on, both on the push
 * path through onNext and on the fused pull path through poll. subscribeActual wraps the
 * downstream subscriber in a MapSubscriber and subscribes that to the source. Fusion requests are
 * forwarded upstream through requestUpstreamFusion. A mapper result of null is treated as an error
 * on both paths.
 */
package operators;

import checks.NullChecks;
import functions.MapperFunction;
import rx.internal.operators.FuseableSubscriberBase;
import reactive.EventSubscriber;
import reactive.Source;

/**
 * Maps a sequence of values to other values.
 *
 * @param <T> the source value type
 * @param <U> the output value type
 */
public final class MapSubscription<T, U> extends UpstreamSubscription<T, U> {
    final MapperFunction<? super T, ? extends U> mapper;

    public MapSubscription(Source<T> source, MapperFunction<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(EventSubscriber<? super U> s) {
        source.subscribe(new MapSubscriber<>(s, mapper));
    }

    static final class MapSubscriber<T, U> extends FuseableSubscriberBase<T, U> {
        final MapperFunction<? super T, ? extends U> mapper;

        MapSubscriber(EventSubscriber<? super U> actual, MapperFunction<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public int requestFusion(int mode) {
            return requestUpstreamFusion(mode);
        }

        @Override
        public void onNext(T t) {
            // Values arriving after done is set are dropped.
            if (done) {
                return;
            }

            // When upstream fusion is active, values are taken through poll, so onNext only
            // forwards a null signal and leaves mapping to poll.
            if (sourceMode != 0) {
                downstream.onNext(null);
                return;
            }

            U v;

            try {
                v = NullChecks.requireNonNull(mapper.apply(t), "The mapper function returned a null value.");
            } catch (Throwable ex) {
                failWith(ex);
                return;
            }

            downstream.onNext(v);
        }

        @Override
        public U poll() throws Throwable {
            T v = queue.poll();
            // A null from the queue means no value is available now and is passed on without
            // calling the mapper.
            return v != null ? NullChecks.requireNonNull(mapper.apply(v), "The mapper function returned a null value.") : null;
        }

    }
}
