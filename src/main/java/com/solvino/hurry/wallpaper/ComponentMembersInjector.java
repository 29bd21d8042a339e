/*
 * Fills the two injected fields of a CountdownWallpaperService from the two providers given at
 * construction; create builds the same injector as the constructor.
 */
package com.solvino.hurry.wallpaper;

import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.animation.EventBus;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets CountdownWallpaperService's data and bus, one get() per injection.
 */
public final class ComponentMembersInjector implements MembersInjector<CountdownWallpaperService> {
  private final Provider<BaseEventDao> dataProvider;
  private final Provider<EventBus> busProvider;

  public ComponentMembersInjector(Provider<BaseEventDao> dataProvider, Provider<EventBus> busProvider) {
    this.dataProvider = dataProvider;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(CountdownWallpaperService instance) {
    // Null is rejected before either provider is asked, so a failed call queries neither.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks each provider once, so whether the service shares its DAO or bus with other
    // objects depends on how those providers hand out instances.
    instance.data = dataProvider.get();
    instance.bus = busProvider.get();
  }

  public static MembersInjector<CountdownWallpaperService> create(Provider<BaseEventDao> dataProvider,
      Provider<EventBus> busProvider) {
    return new ComponentMembersInjector(dataProvider, busProvider);
  }
}
