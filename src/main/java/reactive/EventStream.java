/*
 * Makes every operator a Source whose subscribe is final, so no subclass can skip the null check.
 */
package reactive;

/**
 * Base of the stream operators: subscribe hands each subscriber to the operator's subscribeActual.
 */
public abstract class EventStream<T> implements Source<T> {
    @Override
    public final void subscribe(EventSubscriber<? super T> observer) {
        // Checked once here, so no subscribeActual has to handle a null subscriber.
        if (observer == null) throw new NullPointerException("observer is null");
        subscribeActual(observer);
    }

    protected abstract void subscribeActual(EventSubscriber<? super T> observer);
}
