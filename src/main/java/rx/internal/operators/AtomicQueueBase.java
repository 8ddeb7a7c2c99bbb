/*
 * Base class for queue-like objects that keep an int state in the inherited AtomicInteger; offer
 * always throws UnsupportedOperationException, so values cannot enter through it.
 */
package rx.internal.operators;

import java.util.concurrent.atomic.AtomicInteger;

import fusion.QueueFusable;

public abstract class AtomicQueueBase extends AtomicInteger implements QueueFusable {
    private static final long serialVersionUID = -1001730202384742097L;
    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }

}
