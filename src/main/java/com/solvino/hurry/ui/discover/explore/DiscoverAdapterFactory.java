/*
 * Builds DiscoverAdapter objects on demand. get() asks the two providers for a LayoutInflater and
 * an Activity and passes them to the adapter's constructor. It then runs the members injector on
 * the new adapter before returning it.
 */
package com.solvino.hurry.ui.discover.explore;

import android.app.Activity;
import android.view.LayoutInflater;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DiscoverAdapterFactory implements Factory<DiscoverAdapter> {
  private final MembersInjector<DiscoverAdapter> membersInjector;

  private final Provider<LayoutInflater> layoutInflaterProvider;

  private final Provider<Activity> activityProvider;

  public DiscoverAdapterFactory(MembersInjector<DiscoverAdapter> membersInjector, Provider<LayoutInflater> layoutInflaterProvider, Provider<Activity> activityProvider) {
    // These are Java assert statements, so the null checks only run when assertions are enabled;
    // otherwise a null provider fails later, inside get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert layoutInflaterProvider != null;
    this.layoutInflaterProvider = layoutInflaterProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public DiscoverAdapter get() {
    // MembersInjectors.injectMembers applies the injector to the adapter and returns that same
    // adapter, so its fields are filled before any caller sees it.
    return MembersInjectors.injectMembers(
        membersInjector, new DiscoverAdapter(layoutInflaterProvider.get(), activityProvider.get()));
  }

  public static Factory<DiscoverAdapter> create(MembersInjector<DiscoverAdapter> membersInjector, Provider<LayoutInflater> layoutInflaterProvider, Provider<Activity> activityProvider) {
    return new DiscoverAdapterFactory(membersInjector, layoutInflaterProvider, activityProvider);
  }
}
