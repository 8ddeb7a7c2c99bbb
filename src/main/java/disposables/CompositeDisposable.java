/*
 * Collects disposables in a lazily created list so they can be disposed together, and once
 * disposed it refuses new items by disposing them at once. The volatile disposed flag is read
 * before taking the lock on this and read again inside it, so calls after disposal skip locking.
 * dispose takes the list out under the lock, then disposes each item outside it and gathers any
 * failures into one thrown exception.
 */
package disposables;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import errors.CompositeException;
import errors.ErrorChecks;
import checks.NullChecks;
import util.ExceptionHelper;

public final class CompositeDisposable implements Disposable, DisposableContainer {
  List disposables;
  volatile boolean disposed;

  @Override
  public boolean removeAndDispose(Disposable d) {
    // The item is disposed only if it was actually held, so an item never added is left untouched
    // and false is returned.
    if (remove(d)) {
      d.dispose();
      return true;
    }
    return false;
  }

  @Override
  public boolean remove(Disposable d) {
    NullChecks.requireNonNull(d, "Disposable item is null");
    if (disposed) {
      return false;
    }
    synchronized (this) {
      if (disposed) {
        return false;
      }

      List<Disposable> set = disposables;
      // The list is null before the first add and after dispose, and either case reports false.
      if (set == null || !set.remove(d)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean add(Disposable d) {
    NullChecks.requireNonNull(d, "d is null");
    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          List<Disposable> set = disposables;
          if (set == null) {
            set = new LinkedList<Disposable>();
            disposables = set;
          }
          set.add(d);
          return true;
        }
      }
    }
    // Reaching here means the container is already disposed, so the item is disposed right away
    // instead of being kept.
    d.dispose();
    return false;
  }

  void disposeAll(List set) {
    if (set != null) {
      List<Throwable> errors = null;
      for (Object o : set) {
        try {
          ((Disposable) o).dispose();
        } catch (Throwable ex) {
          // Fatal errors leave at once; other failures are collected so every remaining item still
          // gets disposed.
          ErrorChecks.throwIfFatal(ex);
          if (errors == null) {
            errors = new ArrayList<Throwable>();
          }
          errors.add(ex);
        }
      }
      if (errors != null) {
        // A single failure is rethrown through wrap; two or more are thrown together as a
        // CompositeException.
        if (errors.size() == 1) {
          throw ExceptionHelper.wrap(errors.get(0));
        }
        throw new CompositeException(errors);
      }
    }
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }
    List set;
    synchronized (this) {
      if (disposed) {
        return;
      }
      disposed = true;
      set = disposables;
      disposables = null;
    }

    // Items are disposed after the lock is released, so their dispose code never runs while this
    // container is locked.
    disposeAll(set);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }
}
