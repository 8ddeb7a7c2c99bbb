/*
 * Holds one disposable in an atomic reference and hands replace, update, dispose and the disposed
 * check to DisposableHelper, which acts on this reference itself.
 */
package disposables;

import java.util.concurrent.atomic.AtomicReference;


public final class DisposableHolder extends AtomicReference<Disposable> implements Disposable {

  private static final long serialVersionUID = -754898800686245608L;

  public boolean replace(Disposable d) {
    return DisposableHelper.replace(this, d);
  }

  public boolean update(Disposable d) {
    return DisposableHelper.update(this, d);
  }

  @Override
  public void dispose() {
    DisposableHelper.dispose(this);
  }

  @Override
  public boolean isDisposed() {
    return DisposableHelper.isDisposed( get() );
  }
}
