/*
 * Emits one fixed value: call returns it directly, and subscribeActual hands a ScalarProducer
 * holding it to the subscriber's onSubscribe before running that producer.
 */
package operators;

import callables.ValueCallable;
import reactive.EventStream;
import reactive.EventSubscriber;

public final class SingleValueSubscription<T> extends EventStream<T> implements ValueCallable<T> {
    private final T value;

    public SingleValueSubscription(T value) {
        this.value = value;
    }

    @Override
    public T call() {
        return value;
    }

    @Override
    protected void subscribeActual(EventSubscriber<? super T> subscriber) {
        ScalarSubscription.ScalarProducer<T> producer = new ScalarSubscription.ScalarProducer<>(subscriber, value);
        subscriber.onSubscribe(producer);
        producer.run();
    }
}
