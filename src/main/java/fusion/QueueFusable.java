package fusion;

import disposables.Disposable;
import queues.ElementQueue;

/**
 * The handle a fusable source gives its subscriber: a queue to poll, a fusion switch and a
 * Disposable in one.
 */
public interface QueueFusable<T> extends FusionCapable, ElementQueue<T>, Disposable {
}
