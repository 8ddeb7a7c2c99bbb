package reactive;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler {


    /**
     * A Worker is a Disposable, and disposing it is how ScheduledRunnable ends the task scheduled
     * on it.
     */
    public abstract static class Worker implements disposables.Disposable{

        //The current time in units of the specified TimeUnit.
        public long now(TimeUnit unit) {
            // Wall-clock milliseconds converted to the requested unit, truncating; for example,
            // 1500 ms in SECONDS gives 1.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
        public disposables.Disposable schedule(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        //Schedules the execution of the given delegate with the given initial delay and time unit
        public abstract disposables.Disposable schedule(Runnable  r,  long initialDelay, TimeUnit unit);


    }

    public disposables.Disposable scheduleDirect(Runnable run) {
        return scheduleDirect(run, 0L, TimeUnit.NANOSECONDS);
    }

    /**
     * Read once at class load from the system property, in minutes; the default of 15 gives
     * 900,000,000,000 ns.
     */
    static final long driftToleranceNanos = TimeUnit.MINUTES.toNanos(
            Long.getLong("rx2.scheduler.drift-tolerance", 15));

    //Schedules the execution of the given delegate with the given initial delay and time unit.
    public disposables.Disposable scheduleDirect(Runnable run, final long delay, TimeUnit unit) {
        // Each direct call gets its own worker, so the returned handle disposes only that worker.
        Worker w = createWorker();

        // The hook may replace the runnable; the wrapper runs whatever the hook returns.
        Runnable decoratedRun = plugins.Plugins.onSchedule(run);
        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);
        w.schedule(sr, delay, unit);

        return sr;
    }

    public abstract Worker createWorker();



    static final class ScheduledRunnable implements disposables.Disposable, Runnable {
        final Runnable delegate;

        final Worker worker;

        Thread runner;



        ScheduledRunnable(Runnable delegate, Worker w) {
            this.delegate = delegate;
            this.worker = w;
        }
        public void dispose() {
            // When disposed from its own running thread, a thread worker is shut down instead
            if (runner == Thread.currentThread() && worker instanceof schedulers.ThreadWorker) {
                ((schedulers.ThreadWorker)worker).shutdown();
            } else {
                worker.dispose();
            }
        }


        public boolean isDisposed() {
            return worker.isDisposed();
        }

        @Override
        public void run() {
            // Recording the running thread lets dispose tell a call from inside the task apart
            // from a call on another thread.
            runner = Thread.currentThread();
            try {
                delegate.run();
            } finally {
                // The worker is disposed after every run, even when the delegate throws.
                dispose();
                runner = null;
            }
        }
    }
}
