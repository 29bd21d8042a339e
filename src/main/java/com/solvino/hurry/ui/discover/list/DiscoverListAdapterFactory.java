/*
 * Builds DiscoverListAdapter objects on demand. get() takes a LayoutInflater, a Context and an
 * AnimationTicker from their providers, in that order, and passes them to the adapter's
 * constructor. It then runs the members injector on the new adapter before returning it. create()
 * is a static shortcut for the constructor.
 */
package com.solvino.hurry.ui.discover.list;

import android.content.Context;
import android.view.LayoutInflater;

import com.solvino.hurry.utils.AnimationTicker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DiscoverListAdapterFactory implements Factory<DiscoverListAdapter> {
  private final MembersInjector<DiscoverListAdapter> membersInjector;

  private final Provider<LayoutInflater> layoutInflaterProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AnimationTicker> utilsProvider;

  public DiscoverListAdapterFactory(MembersInjector<DiscoverListAdapter> membersInjector, Provider<LayoutInflater> layoutInflaterProvider, Provider<Context> contextProvider, Provider<AnimationTicker> utilsProvider) {
    // These asserts only run with Java assertions enabled, so otherwise a null provider goes
    // unnoticed until get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert layoutInflaterProvider != null;
    this.layoutInflaterProvider = layoutInflaterProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public DiscoverListAdapter get() {
    // Every call builds a fresh adapter; injectMembers fills its fields and returns that same
    // instance.
    return MembersInjectors.injectMembers(
        membersInjector, new DiscoverListAdapter(layoutInflaterProvider.get(), contextProvider.get(), utilsProvider.get()));
  }

  public static Factory<DiscoverListAdapter> create(MembersInjector<DiscoverListAdapter> membersInjector, Provider<LayoutInflater> layoutInflaterProvider, Provider<Context> contextProvider, Provider<AnimationTicker> utilsProvider) {
    return new DiscoverListAdapterFactory(membersInjector, layoutInflaterProvider, contextProvider, utilsProvider);
  }
}
