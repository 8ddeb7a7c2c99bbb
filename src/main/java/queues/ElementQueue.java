/*
 * Minimal queue contract shared by queue-like operators; poll may throw any Throwable.
 */
package queues;

/**
 * A queue without nulls: poll answers null when it is empty.
 */
public interface ElementQueue<T> {
    boolean offer(T value);

    T poll() throws Throwable;

    boolean isEmpty();

    void clear();
}
