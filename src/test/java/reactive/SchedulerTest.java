/*
 * Checks Scheduler's direct scheduling and worker disposal, using a Scheduler whose workers are
 * ThreadWorkers.
 */
package reactive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import disposables.Disposable;
import org.junit.Test;
import schedulers.ThreadWorker;

public class SchedulerTest {
    final Scheduler scheduler = new Scheduler() {
        @Override
        public Worker createWorker() {
            return new ThreadWorker();
        }
    };

    @Test
    public void directTaskRunsOnItsOwnWorkerWhichEndsAfterTheRun() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // The task runs on a worker of its own, and the handle reports disposed once the run is
        // over, so the loop polls up to 500 × 10 ms.
        Disposable handle = scheduler.scheduleDirect(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 500 && !handle.isDisposed(); i++) {
            Thread.sleep(10);
        }
        assertTrue(handle.isDisposed());

        AtomicBoolean late = new AtomicBoolean();
        Disposable delayed = scheduler.scheduleDirect(() -> late.set(true), 200, TimeUnit.MILLISECONDS);
        // Disposing before the 200 ms delay elapses cancels the task; the 400 ms sleep gives it
        // time to run had it not been cancelled.
        delayed.dispose();
        assertTrue(delayed.isDisposed());
        Thread.sleep(400);
        assertFalse(late.get());
    }

    @Test
    public void disposedWorkerDropsPendingAndNewTasks() throws Exception {
        Scheduler.Worker worker = scheduler.createWorker();
        AtomicBoolean ran = new AtomicBoolean();
        worker.schedule(() -> ran.set(true), 200, TimeUnit.MILLISECONDS);
        worker.dispose();
        // A disposed worker answers a new task with an already disposed handle and drops the
        // pending delayed one.
        assertTrue(worker.schedule(() -> ran.set(true)).isDisposed());
        Thread.sleep(400);
        assertFalse(ran.get());
    }
}
