package app.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ValuesTest {
    @Test
    public void eagerAndUnitValuesAndTheVersion() {
        ValueHolder held = new EagerValue("a");
        assertEquals("a", held.getValue());
        assertEquals("null", new EagerValue(null).toString());
        assertEquals("kotlin.Unit", String.valueOf(UnitValue.INSTANCE));
        assertEquals("2.0.21", VersionInfo.getVersion().toString());
        assertSame(LazyMode.NONE, LazyMode.valueOf("NONE"));
        assertSame(Severity.HIDDEN, Severity.valueOf("HIDDEN"));
    }
}
