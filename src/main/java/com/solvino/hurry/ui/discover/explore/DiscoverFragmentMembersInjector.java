/*
 * Fills the injectable fields of a DiscoverFragment that has already been constructed. The
 * presenter, the adapter and the Handler stored as tickHandler each come from their own provider.
 * Build the injector once through create(), then call injectMembers on each fragment instance.
 */
package com.solvino.hurry.ui.discover.explore;

import android.os.Handler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverFragmentMembersInjector implements MembersInjector<DiscoverFragment> {
  private final Provider<DiscoverContract.DiscoverPresenter> presenterProvider;

  private final Provider<DiscoverAdapter> adapterProvider;

  private final Provider<Handler> handlerProvider;

  public DiscoverFragmentMembersInjector(Provider<DiscoverContract.DiscoverPresenter> presenterProvider, Provider<DiscoverAdapter> adapterProvider, Provider<Handler> handlerProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  public static MembersInjector<DiscoverFragment> create(Provider<DiscoverContract.DiscoverPresenter> presenterProvider, Provider<DiscoverAdapter> adapterProvider, Provider<Handler> handlerProvider) {
    return new DiscoverFragmentMembersInjector(presenterProvider, adapterProvider, handlerProvider);
  }

  @Override
  public void injectMembers(DiscoverFragment instance) {
    // A null fragment fails at once with a NullPointerException, before any field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers anew, so injecting the same fragment twice replaces its fields
    // with whatever the providers hand out at that moment.
    instance.presenter = presenterProvider.get();
    instance.adapter = adapterProvider.get();
    instance.tickHandler = handlerProvider.get();
  }
}
