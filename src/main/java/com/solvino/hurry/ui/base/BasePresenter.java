/*
 * Keeps one attached view and a pool of RxJava subscriptions for a presenter. Subclasses register
 * their work with addDisposable, and dispose cancels all of it at once. detachView only drops the
 * view, and it throws if no view is attached.
 */
package com.solvino.hurry.ui.base;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.disposables.Disposable;

/**
 * A presenter that handles the given view
 */
public abstract class BasePresenter<V> {

  private final CompositeDisposable disposables = new CompositeDisposable();

  private V view;

  public final V getView() {
    return view;
  }

  public void setView(V view) {
    this.view = view;
  }

  public final void detachView() {
    if (view == null) {
      throw new IllegalStateException("View has already been removed");
    } else {
      this.view = null;
    }
  }

  public final void addDisposable(Disposable disposable) {
    Intrinsics.checkParameterIsNotNull(disposable, "disposable");

    disposables.add(disposable);
  }


  /**
   * After this call the CompositeDisposable disposes any later addition immediately, so work
   * started afterwards through addDisposable is cancelled at once.
   */
  public void dispose() {
    disposables.dispose();
  }
}
