/*
 * Dagger factory for SelectedPhotoAdapter. Each get() builds a new adapter from the current layout
 * inflater and context providers, then applies membersInjector to it before returning it. The
 * static create method builds the same factory as the constructor.
 */
package com.solvino.hurry.ui.events;

import android.content.Context;
import android.view.LayoutInflater;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SelectedPhotoAdapter_Factory implements Factory<SelectedPhotoAdapter> {
  private final MembersInjector<SelectedPhotoAdapter> membersInjector;

  private final Provider<LayoutInflater> layoutInflaterProvider;

  private final Provider<Context> contextProvider;

  public SelectedPhotoAdapter_Factory(
      MembersInjector<SelectedPhotoAdapter> membersInjector,
      Provider<LayoutInflater> layoutInflaterProvider,
      Provider<Context> contextProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider shows up
    // as a NullPointerException at the first get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert layoutInflaterProvider != null;
    this.layoutInflaterProvider = layoutInflaterProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SelectedPhotoAdapter get() {
    return createAdapter();
  }

  /**
   * The providers are queried on every call, so two calls to get() yield two distinct adapters.
   */
  public SelectedPhotoAdapter createAdapter() {
    return MembersInjectors.injectMembers(membersInjector, new SelectedPhotoAdapter(layoutInflaterProvider.get(), contextProvider.get()));  
  }

  public static Factory<SelectedPhotoAdapter> create(
      MembersInjector<SelectedPhotoAdapter> membersInjector,
      Provider<LayoutInflater> layoutInflaterProvider,
      Provider<Context> contextProvider) {
    return new SelectedPhotoAdapter_Factory(membersInjector, layoutInflaterProvider, contextProvider);  
  }
}
