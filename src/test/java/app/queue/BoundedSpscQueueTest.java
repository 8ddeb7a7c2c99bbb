package app.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoundedSpscQueueTest {
    @Test
    public void keepsOrderAcrossTheWrapAndRefusesWhenFull() {
        BoundedSpscQueue q = new BoundedSpscQueue(10);
        for (int i = 0; i < 16; i++) {
            assertTrue(q.offer(i));
        }
        assertFalse(q.offer(16));
        for (int i = 0; i < 3; i++) {
            assertEquals(i, q.poll());
        }
        for (int i = 16; i < 19; i++) {
            assertTrue(q.offer(i));
        }
        assertFalse(q.offer(19));
        for (int i = 3; i < 19; i++) {
            assertEquals(i, q.poll());
        }
        assertNull(q.poll());
        assertTrue(q.isEmpty());
    }

    @Test
    public void clearEmptiesAndNullIsRefused() {
        BoundedSpscQueue q = new BoundedSpscQueue(4);
        q.offer("a");
        q.offer("b");
        q.clear();
        assertTrue(q.isEmpty());
        assertNull(q.poll());
        try {
            q.offer(null);
            org.junit.Assert.fail();
        } catch (NullPointerException expected) {
        }
    }
}
