/*
 * Collects a Sequence by passing its iterator to emitAll. The coroutine suspension marker is
 * passed straight through, and any other result becomes UnitValue.INSTANCE.
 */
package app.sequence;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import app.lang.UnitValue;

import java.util.Iterator;

public abstract class SequenceCollector {
    public abstract Object emit(Object output, Continuation continuation);

    public final Object collect(Sequence input, Continuation continuation) {
        Object result = emitAll(input.iterator(), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : UnitValue.INSTANCE;
    }

    public abstract Object emitAll(Iterator input, Continuation continuation);
}
