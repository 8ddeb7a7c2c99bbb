/*
 * Exposes the main-thread scheduler, which is built once through SchedulerHooks' init hook and
 * then passed through the decorate hook on every mainThread() call.
 */
package app.mainthread;

import reactive.Scheduler;

import app.schedulers.SchedulerHooks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public abstract class MainThreads {
    private abstract static class MainThreadHolder {
        /**
         * The holder class defers creating the main-looper Handler until the init Callable first
         * reads this field.
         */
        static final Scheduler mainScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }

    private static final Scheduler mainThreadScheduler = SchedulerHooks.initScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() {
            return MainThreadHolder.mainScheduler;
        }
    });

    /** A scheduler which executes actions on the Android main thread. */
    public static Scheduler mainThread() {
        return SchedulerHooks.decorateScheduler(mainThreadScheduler);
    }
}
