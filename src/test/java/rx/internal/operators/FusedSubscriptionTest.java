/*
 * Tests FusedSubscription in fused and plain modes, and after disposal, with a subscriber that
 * logs values, errors and "complete".
 */
package rx.internal.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import disposables.Disposable;
import org.junit.Test;
import reactive.EventSubscriber;

public class FusedSubscriptionTest {
    final List<Object> events = new ArrayList<>();
    final EventSubscriber<Object> recorder = new EventSubscriber<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object t) {
            events.add(t);
        }

        @Override
        public void onError(Throwable e) {
            events.add(e);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    };

    @Test
    public void fusedValueIsPolledOnceAndPlainValueIsPushed() throws Throwable {
        FusedSubscription fused = new FusedSubscription(recorder) { };
        // Mode 2 is granted and returned, putting the subscription in fused mode.
        assertEquals(2, fused.requestFusion(2));
        fused.emit(5);
        // In fused mode emit signals with a null onNext and then completes; the value itself waits
        // for poll.
        assertEquals(Arrays.asList(null, "complete"), events);
        assertEquals(5, fused.poll());
        // The value is handed out once: the next poll gives null and the queue reports empty.
        assertNull(fused.poll());
        assertTrue(fused.isEmpty());

        events.clear();
        FusedSubscription plain = new FusedSubscription(recorder) { };
        // Mode 1 is refused with 0, so values are pushed directly.
        assertEquals(0, plain.requestFusion(1));
        plain.emit(6);
        plain.emit(7);
        // The first emit delivers 6 and completes; the second emit is ignored.
        assertEquals(Arrays.asList(6, "complete"), events);
    }

    @Test
    public void disposedSubscriptionDeliversNothing() {
        FusedSubscription s = new FusedSubscription(recorder) { };
        s.dispose();
        s.emit(1);
        s.complete();
        assertTrue(s.isDisposed());
        // After dispose neither emit nor complete reaches the subscriber.
        assertEquals(Collections.emptyList(), events);
    }
}
