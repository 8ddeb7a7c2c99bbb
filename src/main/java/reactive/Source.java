/*
 * Producer that pushes values of T to a subscribing EventSubscriber.
 */
package reactive;

public interface Source<T> {
    void subscribe(EventSubscriber<? super T> observer);

}
