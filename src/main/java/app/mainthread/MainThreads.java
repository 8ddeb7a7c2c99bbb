package app.mainthread;

import W.r_2;

import app.schedulers.SchedulerHooks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public abstract class MainThreads {
    /**
     * The scheduler is built only when the Callable is called. An init hook that never calls it
     * leaves it uncreated.
     */
    private abstract static class MainThreadHolder {
        static final r_2 mainScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }

    private static final r_2 mainThreadScheduler = SchedulerHooks.initScheduler(new Callable<r_2>() {
        @Override
        public r_2 call() {
            return MainThreadHolder.mainScheduler;
        }
    });

    /** A scheduler which executes actions on the Android main thread. */
    public static r_2 mainThread() {
        // The decorate hook runs on every call, and its result is not cached.
        return SchedulerHooks.decorateScheduler(mainThreadScheduler);
    }
}
