package app.sequence;

import coroutines.Resumable;
import intrinsics.CoroutineMarkers;
import app.lang.UnitValue;

import java.util.Iterator;

public abstract class SequenceCollector {
    public abstract Object emit(Object output, Resumable continuation);

    public final Object collect(Sequence input, Resumable continuation) {
        Object result = emitAll(input.iterator(), continuation);
        // The suspended marker must pass through unchanged so the caller can suspend; every other
        // emitAll result is reported as UnitValue.
        return result == CoroutineMarkers.suspendedMarker() ? result : UnitValue.INSTANCE;
    }

    public abstract Object emitAll(Iterator input, Resumable continuation);
}
