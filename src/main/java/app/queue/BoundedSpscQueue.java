/*
 * Fixed-size queue for one producer thread and one consumer thread, stored as a ring in the array
 * it extends. A null slot means free. offer writes an element and then publishes the producer
 * index, while poll reads the slot at the consumer index and clears it. Both indices grow without
 * bound and are masked into the ring.
 */
package app.queue;

import queues.ElementQueue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import util.PowerOfTwo;

public final class BoundedSpscQueue extends AtomicReferenceArray implements ElementQueue {

    private static final long serialVersionUID = -1296597691183856449L;

    /**
     * Upper bound on the look-ahead step, read from a system property with 4096 as the default.
     */
    private static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);


    final int lookAheadStep;

    final int mask;
    final AtomicLong producerIndex;
    long producerLimit;
    final AtomicLong consumerIndex;

    public BoundedSpscQueue(int capacity) {
        // The array length goes through PowerOfTwo.roundUp, and mask = length - 1 works as a
        // modulo only when the length is a power of two.
        super(PowerOfTwo.roundUp(capacity));
        this.producerIndex = new AtomicLong();
        this.mask = length() - 1;
        this.consumerIndex = new AtomicLong();
        // A quarter of the requested capacity, capped; a capacity under 4 gives a step of 0, so
        // every offer checks its own slot.
        this.lookAheadStep = Math.min(capacity / 4, maxLookAheadStep);
    }

    int indexOf(long index) {
        return ((int) index) & this.mask;
    }

    int maskedIndex(long index, int mask) {
        return ((int) index) & mask;
    }



    @Override
    public void clear() {
        while (true) {
            // Drains by polling until a poll finds nothing and the two indices match.
            if (poll() == null && isEmpty()) {
                return;
            }
        }
    }

    Object elementAt(int offset) {
        return get(offset);
    }

    void setConsumerIndex(long newIndex) {
        this.consumerIndex.lazySet(newIndex);
    }

    void lazySetElement(int offset, Object value) {
        lazySet(offset, value);
    }

    void setProducerIndex(long newIndex) {
        this.producerIndex.lazySet(newIndex);
    }

    @Override
    public boolean isEmpty() {
        return this.producerIndex.get() == this.consumerIndex.get();
    }

    @Override
    public boolean offer(Object value) {
        if (value != null) {
            int mask = this.mask;
            long index = this.producerIndex.get();
            int offset = maskedIndex(index, mask);
            // Past the cached limit, the producer checks the slot lookAheadStep ahead. For
            // example, capacity 16 gives step 4: if slot 4 is free at index 0, slots 0 to 3 are
            // free too because the consumer clears in order, so the next four offers skip the
            // check. Otherwise only the current slot is checked, and an occupied slot means the
            // ring is full.
            if (index >= this.producerLimit) {
                long lookAheadIndex = this.lookAheadStep + index;
                if (elementAt(maskedIndex(lookAheadIndex, mask)) == null) {
                    this.producerLimit = lookAheadIndex;
                } else if (elementAt(offset) != null) {
                    return false;
                }
            }
            // The element is written before the index is published, so a reader that sees the new
            // index also finds the element.
            lazySetElement(offset, value);
            setProducerIndex(index + 1);
            return true;
        }
        throw new NullPointerException("Null is not a valid element");
    }

    @Override
    public Object poll() {
        long index = this.consumerIndex.get();
        int offset = indexOf(index);
        Object element = elementAt(offset);
        if (element == null) {
            return null;
        }
        // The producer finds free space only through null slots, not through consumerIndex, so the
        // slot must be cleared for reuse.
        setConsumerIndex(index + 1);
        lazySetElement(offset, null);
        return element;
    }

}
