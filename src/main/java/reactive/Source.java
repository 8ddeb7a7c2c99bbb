package reactive;

/**
 * A producer that delivers its events to each EventSubscriber passed to subscribe.
 */
public interface Source {
    void subscribe(EventSubscriber observer);

}
