/*
 * Provides a handle that is always disposed, and two helpers that end a subscriber at once by
 * calling onSubscribe with that handle before onComplete or onError.
 */
package disposables;

import reactive.EventSubscriber;

/**
 * A handle with nothing behind it, already disposed; used to end a subscriber at once.
 */
public enum NoOpDisposable implements Disposable {
    INSTANCE;

    public static void complete(EventSubscriber<?> s) {
        // onSubscribe comes first so the subscriber holds a handle before any terminal event.
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }

    public static void error(Throwable e, EventSubscriber<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
