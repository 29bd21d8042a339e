package com.solvino.hurry.ui.base;

import c.a.b.b_2;

import d.e.b.i;

import io.reactivex.disposables.Disposable;

/**
 * A presenter that handles the given view
 */
public abstract class BasePresenter<V> {

  private final b_2 disposables = new b_2();

  private V view;

  public final V getView() {
    return view;
  }

  public void setView(V view) {
    this.view = view;
  }

  /**
   * Detaching twice throws, so each setView must be matched by at most one detachView.
   */
  public final void detachView() {
    if (view == null) {
      throw new IllegalStateException("View has already been removed");
    } else {
      this.view = null;
    }
  }

  public final void addDisposable(Disposable disposable) {
    i.b(disposable, "disposable");

    disposables.a(disposable);
  }


  public void dispose() {
    disposables.dispose();
  }
}
