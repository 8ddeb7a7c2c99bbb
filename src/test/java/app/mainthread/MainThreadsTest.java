package app.mainthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import disposables.Disposable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import reactive.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class MainThreadsTest {
    @Test
    public void directTasksRunOnTheMainLooperUnlessDisposed() {
        List<String> ran = new ArrayList<>();
        Scheduler main = MainThreads.mainThread();
        main.scheduleDirect(() -> ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other"));
        Disposable cancelled = main.scheduleDirect(() -> ran.add("cancelled"), 1, TimeUnit.SECONDS);
        cancelled.dispose();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(cancelled.isDisposed());
        assertEquals(Arrays.asList("main"), ran);
    }

    @Test
    public void disposedWorkerDropsItsPendingTasks() {
        List<String> ran = new ArrayList<>();
        Scheduler.Worker worker = MainThreads.mainThread().createWorker();
        worker.schedule(() -> ran.add("soon"), 0, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        worker.schedule(() -> ran.add("later"), 1, TimeUnit.SECONDS);
        worker.dispose();
        assertTrue(worker.schedule(() -> ran.add("after"), 0, TimeUnit.MILLISECONDS).isDisposed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("soon"), ran);
    }
}
