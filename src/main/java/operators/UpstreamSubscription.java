/*
 * Base class that keeps the upstream source for operators, which subscribe to it in
 * subscribeActual.
 */
package operators;

import reactive.EventStream;
import reactive.Source;

/**
 * An operator that reads one upstream source of T and emits U.
 */
abstract class UpstreamSubscription<T, U> extends EventStream<U> {
    protected final Source<T> source;

    UpstreamSubscription(Source<T> source) {
        this.source = source;
    }
}
