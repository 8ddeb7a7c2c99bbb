/*
 * Runs scheduled tasks on a private single-thread executor whose thread is a daemon, so it does
 * not keep the JVM alive. Each schedule call returns a handle that cancels that task alone,
 * interrupting it if it is running. After shutdown or dispose, new tasks are refused with a no-op
 * handle.
 */
package schedulers;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import disposables.Disposable;
import disposables.NoOpDisposable;
import reactive.Scheduler;

/**
 * A worker that runs its tasks on one thread of its own. dispose stops the thread at once;
 * shutdown lets the task that is running finish and drops the rest.
 */
public class ThreadWorker extends Scheduler.Worker {
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "ThreadWorker");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean disposed;

    public ThreadWorker() {
        // Delayed tasks that are not yet due are dropped at shutdown instead of being run.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    @Override
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        if (disposed) {
            return NoOpDisposable.INSTANCE;
        }
        final Future<?> task = executor.schedule(run, delay, unit);
        return new Disposable() {
            @Override
            public void dispose() {
                task.cancel(true);
            }

            @Override
            public boolean isDisposed() {
                // isDone is also true once the task has run or been cancelled, so a finished task
                // reads as disposed.
                return task.isDone();
            }
        };
    }

    public void shutdown() {
        disposed = true;
        executor.shutdown();
    }

    @Override
    public void dispose() {
        disposed = true;
        executor.shutdownNow();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
