/*
 * Single-value producer that delivers its result to a subscribing ValueObserver.
 */
package reactive;

public interface ValueSource {
    void  subscribe(ValueObserver observer);



}
