/*
 * Tests subscription operators by subscribing a Recorder that logs each signal as text. They cover
 * mapping an iterable and stopping at a mapper failure, disposing an iterable from onNext, reading
 * a single value directly, and falling back to a second source when the first emits nothing.
 */
package operators;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import disposables.Disposable;
import org.junit.Test;
import reactive.EventSubscriber;

public class OperatorsTest {
    /** Records every signal as text, in order. */
    static class Recorder<T> implements EventSubscriber<T> {
        final List<String> events = new ArrayList<>();
        /**
         * Keeps the handle from onSubscribe so an onNext override can dispose mid-stream.
         */
        Disposable handle;

        @Override
        public void onSubscribe(Disposable d) {
            handle = d;
        }

        @Override
        public void onNext(T t) {
            events.add(String.valueOf(t));
        }

        @Override
        public void onError(Throwable e) {
            events.add("error " + e.getMessage());
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    }

    @Test
    public void mapTurnsEachIterableItemAndStopsAtTheFirstMapperFailure() {
        Recorder<Integer> tens = new Recorder<>();
        // Each item goes through the mapper in order, and complete follows the last one.
        new MapSubscription<Integer, Integer>(new IterableSubscription<>(Arrays.asList(1, 2, 3)), x -> x * 10).subscribe(tens);
        assertEquals(Arrays.asList("10", "20", "30", "complete"), tens.events);

        Recorder<Integer> failing = new Recorder<>();
        new MapSubscription<Integer, Integer>(new IterableSubscription<>(Arrays.asList(1, 2, 3)), x -> {
            if (x == 2) throw new IllegalArgumentException("bad " + x);
            return x;
        }).subscribe(failing);
        // The mapper throws on 2: its message reaches onError, item 3 is never mapped and no
        // complete is sent.
        assertEquals(Arrays.asList("1", "error bad 2"), failing.events);
    }

    @Test
    public void iterableStopsWhenDisposedFromOnNext() {
        Recorder<Integer> first = new Recorder<Integer>() {
            @Override
            public void onNext(Integer t) {
                super.onNext(t);
                // Disposing from inside onNext must stop iteration before item 2, with no complete
                // afterwards.
                handle.dispose();
            }
        };
        new IterableSubscription<>(Arrays.asList(1, 2, 3)).subscribe(first);
        assertEquals(Collections.singletonList("1"), first.events);
    }

    @Test
    public void singleValueIsReadableDirectlyAndEmittedOnce() {
        SingleValueSubscription<String> just = new SingleValueSubscription<>("a");
        // call yields the value without any subscriber.
        assertEquals("a", just.call());
        Recorder<String> r = new Recorder<>();
        just.subscribe(r);
        assertEquals(Arrays.asList("a", "complete"), r.events);
    }

    @Test
    public void switchesToTheOtherSourceOnlyWhenTheFirstIsEmpty() {
        Recorder<Integer> empty = new Recorder<>();
        new SwitchIfEmptySubscription<>(new IterableSubscription<Integer>(Collections.emptyList()), new SingleValueSubscription<>(7)).subscribe(empty);
        // The first source completes without items, so the second one's 7 and its completion are
        // emitted.
        assertEquals(Arrays.asList("7", "complete"), empty.events);

        Recorder<Integer> full = new Recorder<>();
        new SwitchIfEmptySubscription<>(new IterableSubscription<>(Arrays.asList(1, 2)), new SingleValueSubscription<>(7)).subscribe(full);
        // The first source did emit, so 7 never appears.
        assertEquals(Arrays.asList("1", "2", "complete"), full.events);
    }
}
