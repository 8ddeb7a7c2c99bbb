/*
 * Checks that an empty sequence stays empty after drop, and that SequenceCollector.collect returns
 * the coroutine suspended marker when emitting returns it and UnitValue.INSTANCE otherwise.
 */
package app.sequence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.lang.UnitValue;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;

public class SequencesTest {
    @Test
    public void emptySequenceStaysEmptyWhenDropped() {
        // Dropping 3 from an empty sequence must give an iterator that reports no element and
        // throws NoSuchElementException from next.
        Iterator it = EmptySequence.INSTANCE.drop(3).iterator();
        assertFalse(it.hasNext());
        try {
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void collectPassesTheSuspendedMarkerOnAndOtherwiseAnswersUnit() {
        // A one-slot array lets the anonymous collector see a value the test changes between the
        // two collect calls.
        Object[] answer = new Object[1];
        SequenceCollector collector = new SequenceCollector() {
            @Override
            public Object emit(Object output, Continuation continuation) {
                return answer[0];
            }

            @Override
            public Object emitAll(Iterator input, Continuation continuation) {
                return answer[0];
            }
        };
        // collect must hand back that same marker object, which assertSame checks by identity.
        answer[0] = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        assertSame(answer[0], collector.collect(EmptySequence.INSTANCE, null));
        answer[0] = "done";
        // Any other emit result, here "done", is not passed on; collect answers the shared
        // UnitValue instance instead.
        assertSame(UnitValue.INSTANCE, collector.collect(EmptySequence.INSTANCE, null));
    }
}
