/*
 * Fills the presenter, adapter and ticker fields of an already constructed DiscoverListFragment
 * from three providers; the AnimationTicker provider is kept under the name utilsProvider.
 * create() builds the injector, and injectMembers is then called once per fragment.
 */
package com.solvino.hurry.ui.discover.list;

import com.solvino.hurry.utils.AnimationTicker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverListFragmentMembersInjector implements MembersInjector<DiscoverListFragment> {
  private final Provider<DiscoverListContract.DiscoverListPresenter> presenterProvider;

  private final Provider<DiscoverListAdapter> adapterProvider;

  private final Provider<AnimationTicker> utilsProvider;

  public DiscoverListFragmentMembersInjector(Provider<DiscoverListContract.DiscoverListPresenter> presenterProvider, Provider<DiscoverListAdapter> adapterProvider, Provider<AnimationTicker> utilsProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<DiscoverListFragment> create(Provider<DiscoverListContract.DiscoverListPresenter> presenterProvider, Provider<DiscoverListAdapter> adapterProvider, Provider<AnimationTicker> utilsProvider) {
    return new DiscoverListFragmentMembersInjector(presenterProvider, adapterProvider, utilsProvider);
  }

  @Override
  public void injectMembers(DiscoverListFragment instance) {
    // Null input fails fast with a NullPointerException, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in the order presenter, adapter, ticker. If a provider throws, the fields
    // before it stay assigned and the later ones keep their old values.
    instance.presenter = presenterProvider.get();
    instance.adapter = adapterProvider.get();
    instance.ticker = utilsProvider.get();
  }
}
