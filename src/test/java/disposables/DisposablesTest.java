/*
 * Tests CompositeDisposable and DisposableHolder with Counted, a disposable that counts its
 * dispose calls and can be set to throw. Each held member must be disposed exactly once, removed
 * or replaced ones must be left alone, failures must be gathered, and anything added after
 * disposal must be disposed at once.
 */
package disposables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import errors.CompositeException;
import org.junit.Test;

public class DisposablesTest {
    static class Counted implements Disposable {
        /**
         * Counts every dispose call, so a second disposal by the container would show up as 2.
         */
        int disposals;
        final boolean fails;

        Counted(boolean fails) {
            this.fails = fails;
        }

        @Override
        public void dispose() {
            // Counted before throwing, so a failing member still reports itself disposed.
            disposals++;
            if (fails) throw new IllegalStateException("dispose failed");
        }

        @Override
        public boolean isDisposed() {
            return disposals > 0;
        }
    }

    @Test
    public void compositeDisposesEachMemberOnceAndLateAdditionsAtOnce() {
        CompositeDisposable group = new CompositeDisposable();
        Counted a = new Counted(false), b = new Counted(false), removed = new Counted(false);
        assertTrue(group.add(a));
        assertTrue(group.add(b));
        assertTrue(group.add(removed));
        assertTrue(group.remove(removed));

        group.dispose();
        // The second dispose must do nothing; the counts below stay at 1.
        group.dispose();

        assertTrue(group.isDisposed());
        assertEquals(1, a.disposals);
        assertEquals(1, b.disposals);
        // A removed member is no longer held, so disposing the group leaves it untouched.
        assertEquals(0, removed.disposals);
        Counted late = new Counted(false);
        // Adding to a disposed group returns false and disposes the newcomer immediately.
        assertFalse(group.add(late));
        assertEquals(1, late.disposals);
    }

    @Test
    public void compositeDisposesEveryMemberEvenWhenSomeThrow() {
        CompositeDisposable group = new CompositeDisposable();
        Counted bad1 = new Counted(true), good = new Counted(false), bad2 = new Counted(true);
        group.add(bad1);
        group.add(good);
        group.add(bad2);
        try {
            group.dispose();
            fail();
        } catch (CompositeException e) {
            // With two failing members the group throws CompositeException holding both as
            // suppressed errors, yet keeps going so the member between them is still disposed.
            assertEquals(2, e.getSuppressed().length);
        }
        assertEquals(1, good.disposals);

        CompositeDisposable single = new CompositeDisposable();
        single.add(new Counted(true));
        try {
            single.dispose();
            fail();
        } catch (IllegalStateException e) {
            // A single failure is rethrown as it is, not wrapped in CompositeException.
            assertEquals("dispose failed", e.getMessage());
        }
    }

    @Test
    public void holderUpdateDisposesTheOldHandleAndReplaceKeepsIt() {
        DisposableHolder holder = new DisposableHolder();
        Counted a = new Counted(false), b = new Counted(false), c = new Counted(false);
        assertTrue(holder.update(a));
        // update disposes the handle it displaces, here a.
        assertTrue(holder.update(b));
        assertEquals(1, a.disposals);
        assertTrue(holder.replace(c));
        // replace swaps in c without disposing b.
        assertEquals(0, b.disposals);

        holder.dispose();
        holder.dispose();
        assertTrue(holder.isDisposed());
        assertEquals(1, c.disposals);
        Counted late = new Counted(false);
        // As with the group, an update after disposal returns false and disposes the new handle.
        assertFalse(holder.update(late));
        assertEquals(1, late.disposals);
    }
}
