package app.queue;

import queues.ElementQueue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import util.PowerOfTwo;

/**
 * Single producer, single consumer: a slot that is null is free, and a slot that is not null holds
 * an element.
 */
public final class BoundedSpscQueue extends AtomicReferenceArray implements ElementQueue {

    private static final long serialVersionUID = -1296597691183856449L;

    private static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);


    final int lookAheadStep;

    final int mask;
    final AtomicLong producerIndex;
    long producerLimit;
    final AtomicLong consumerIndex;

    public BoundedSpscQueue(int capacity) {
        // The requested capacity is rounded up to a power of two so that masking gives the slot.
        // For example, 10 becomes 16, with a mask of 15.
        super(PowerOfTwo.roundUp(capacity));
        this.producerIndex = new AtomicLong();
        this.mask = length() - 1;
        this.consumerIndex = new AtomicLong();
        // This uses the requested capacity, not the rounded one: 10 gives min(2, 4096) = 2.
        this.lookAheadStep = Math.min(capacity / 4, maxLookAheadStep);
    }

    int indexOf(long j) {
        // The cast keeps the low bits, so masking still works after wraparound. For example, 17 &
        // 15 = 1.
        return ((int) j) & this.mask;
    }

    int maskedIndex(long j, int mask) {
        return ((int) j) & mask;
    }



    @Override
    public void clear() {
        while (true) {
            // Only the consumer thread may call this, since it drains through poll.
            if (poll() == null && isEmpty()) {
                return;
            }
        }
    }

    Object elementAt(int i) {
        return get(i);
    }

    void setConsumerIndex(long j) {
        this.consumerIndex.lazySet(j);
    }

    void lazySetElement(int i, Object obj) {
        lazySet(i, obj);
    }

    void setProducerIndex(long j) {
        this.producerIndex.lazySet(j);
    }

    @Override
    public boolean isEmpty() {
        return this.producerIndex.get() == this.consumerIndex.get();
    }

    @Override
    public boolean offer(Object obj) {
        if (obj != null) {
            int i = this.mask;
            long j = this.producerIndex.get();
            int maskedIndex = maskedIndex(j, i);
            // If the slot lookAheadStep ahead is empty, every slot up to it is free because the
            // consumer clears in order. Offers below producerLimit then skip the check.
            if (j >= this.producerLimit) {
                long j2 = ((long) this.lookAheadStep) + j;
                if (elementAt(maskedIndex(j2, i)) == null) {
                    this.producerLimit = j2;
                } else if (elementAt(maskedIndex) != null) {
                    return false;
                }
            }
            // The element is published before the index, so poll never sees the index move onto an
            // empty slot.
            lazySetElement(maskedIndex, obj);
            setProducerIndex(j + 1);
            return true;
        }
        throw new NullPointerException("Null is not a valid element");
    }

    @Override
    public Object poll() {
        long j = this.consumerIndex.get();
        int indexOf = indexOf(j);
        Object elementAt = elementAt(indexOf);
        if (elementAt == null) {
            return null;
        }
        // Clearing the slot is what frees it for the producer.
        setConsumerIndex(j + 1);
        lazySetElement(indexOf, null);
        return elementAt;
    }

}
