/*
 * Runs tasks on the thread of an Android Handler, either directly through postDelayed or through
 * workers that tag each Message with themselves as a token. Both paths wrap the plugin-decorated
 * task in a ScheduledRunnable, which is the Disposable handed back and which passes any throwable
 * to Plugins.onErrorUndeliverable. Disposing a worker removes every pending message carrying its
 * token. Disposing a ScheduledRunnable removes only that Runnable.
 */
package app.mainthread;

import reactive.Scheduler;

import disposables.Disposable;
import disposables.NoOpDisposable;

import plugins.Plugins;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

final class HandlerScheduler extends Scheduler {
    private final Handler handler;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler);
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        Runnable decoratedRun = Plugins.onSchedule(run);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);
        // TimeUnit.toMillis truncates, so any delay below one millisecond, such as 500
        // microseconds, is posted with a 0 ms delay.
        handler.postDelayed(scheduled, unit.toMillis(delay));

        return scheduled;
    }

    private static final class HandlerWorker extends Scheduler.Worker {
        private final Handler handler;
        private volatile boolean disposed;

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // Returning early means nothing is posted once the worker is disposed, and the no-op
            // handle has nothing to cancel.
            if (disposed) {
                return NoOpDisposable.INSTANCE;
            }

            Runnable decoratedRun = Plugins.onSchedule(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);

            // Using a Message with scheduled as its callback, rather than postDelayed, is what
            // lets obj carry the worker token that dispose() sweeps by.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.
            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return NoOpDisposable.INSTANCE;
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Only messages still pending are removed, so a task already being delivered keeps
            // running, and later schedule calls are refused by the disposed check.
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    /**
     * This is the handle returned to callers. dispose only stops the task if it has not run yet.
     * Throwables from the task are caught and passed to Plugins.onErrorUndeliverable.
     */
    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Handler handler;
        private final Runnable runnable;
        private volatile boolean disposed; // Tracked solely for isDisposed().

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            disposed = true;
            // removeCallbacks matches this exact Runnable, so a task sent through a worker as a
            // Message is removed as well.
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                Plugins.onErrorUndeliverable(t);
            }
        }
    }
}
