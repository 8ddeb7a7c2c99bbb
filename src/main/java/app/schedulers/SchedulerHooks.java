/*
 * Holds two optional hooks: one can replace the scheduler created at startup and the other can
 * wrap each scheduler handed out. initScheduler gives the default Callable to the init hook, or
 * calls it directly when no hook is set. decorateScheduler returns its argument unchanged when
 * there is no decorate hook. Each hook is read once into a local, and a null scheduler becomes a
 * NullPointerException.
 */
package app.schedulers;

import reactive.Scheduler;

import util.ExceptionHelper;

import functions.MapperFunction;

import java.util.concurrent.Callable;

public abstract class SchedulerHooks {
    // Optional hooks: one for creating the initial scheduler, one applied to every returned scheduler.
    private static volatile MapperFunction initHook = null;

    private static volatile MapperFunction decorateHook = null;

    /**
     * Runs a hook and rethrows anything it throws through ExceptionHelper.wrap, so callers never
     * have to declare checked exceptions.
     */
    static Object applyUnchecked(MapperFunction f, Object value) {
        try {
            return f.apply(value);
        } catch (Throwable e) {
            throw ExceptionHelper.wrap(e);
        }
    }

    static Scheduler applyCallable(MapperFunction f, Callable c) {
        // The hook receives the Callable itself rather than its result, so the hook decides
        // whether the default scheduler is ever built.
        Scheduler result = (Scheduler) applyUnchecked(f, c);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    static Scheduler callDefault(Callable c) {
        try {
            Scheduler result = (Scheduler) c.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable t) {
            // The catch also covers the null-result exception thrown just above, so that exception
            // also passes through ExceptionHelper.wrap.
            throw ExceptionHelper.wrap(t);
        }
    }

    public static Scheduler initScheduler(Callable defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        MapperFunction f = initHook;
        if (f == null) {
            return callDefault(defaultScheduler);
        }
        return applyCallable(f, defaultScheduler);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        MapperFunction f = decorateHook;
        if (f == null) {
            return scheduler;
        }
        return (Scheduler) applyUnchecked(f, scheduler);
    }
}
