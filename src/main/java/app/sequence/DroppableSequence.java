/*
 * Extends Sequence with drop, which returns another Sequence for a count n.
 */
package app.sequence;

public interface DroppableSequence extends Sequence {
    Sequence drop(int n);
}
