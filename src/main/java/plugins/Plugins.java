/*
 * Hooks that the reactive code calls for every scheduled task and for errors no subscriber can
 * take. Here the task passes through unchanged, and such errors go to the current thread's
 * handler.
 */
package plugins;

/**
 * Global seams of the reactive types: the wrapper put around every scheduled task, and the sink for
 * errors that have no subscriber left to take them.
 */
public final class Plugins {
    private Plugins() {
    }

    /** No wrapper is installed, so the task runs as given. */
    public static Runnable onSchedule(Runnable run) {
        return run;
    }

    /** Hands the error to the current thread's uncaught-exception handler. */
    public static void onErrorUndeliverable(Throwable error) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
