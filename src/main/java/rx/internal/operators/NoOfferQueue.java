/*
 * Base class for fusable queues that never take values through offer; any offer call throws
 * UnsupportedOperationException.
 */
package rx.internal.operators;

import fusion.QueueFusable;

public abstract class NoOfferQueue<T> implements QueueFusable<T> {
    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
