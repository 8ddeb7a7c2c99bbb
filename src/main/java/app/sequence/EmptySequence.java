/*
 * Single shared sequence with no elements: iteration yields nothing, and drop returns the same
 * instance for any n.
 */
package app.sequence;

import iterators.NoElementsIterator;

import java.util.Iterator;

final class EmptySequence implements Sequence, DroppableSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {
    }

    @Override
    public Iterator iterator() {
        return NoElementsIterator.INSTANCE;
    }

    @Override
    public EmptySequence drop(int n) {
        return INSTANCE;
    }
}
