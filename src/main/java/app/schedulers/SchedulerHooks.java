package app.schedulers;

import W.r_2;

import b0.b_2;

import functions.e;

import java.util.concurrent.Callable;

public abstract class SchedulerHooks {
    // Optional hooks: one for creating the initial scheduler, one applied to every returned scheduler.
    private static volatile e initHook = null;

    private static volatile e decorateHook = null;

    /**
     * Runs a hook and rethrows anything it throws through b_2.a, so callers never have to declare
     * checked exceptions.
     */
    static Object applyUnchecked(e f, Object value) {
        try {
            return f.apply(value);
        } catch (Throwable e) {
            throw b_2.a(e);
        }
    }

    /**
     * The init hook receives the Callable itself, not its result. A null return becomes a
     * NullPointerException rather than being passed on.
     */
    static r_2 applyCallable(e f, Callable c) {
        r_2 result = (r_2) applyUnchecked(f, c);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    static r_2 callDefault(Callable c) {
        try {
            r_2 result = (r_2) c.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable t) {
            throw b_2.a(t);
        }
    }

    /**
     * Without an init hook, the default Callable is called directly.
     */
    public static r_2 initScheduler(Callable defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile field is read once, so a concurrent change cannot swap hooks between the
        // null check and the call.
        e f = initHook;
        if (f == null) {
            return callDefault(defaultScheduler);
        }
        return applyCallable(f, defaultScheduler);
    }

    public static r_2 decorateScheduler(r_2 scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        e f = decorateHook;
        if (f == null) {
            return scheduler;
        }
        return (r_2) applyUnchecked(f, scheduler);
    }
}
