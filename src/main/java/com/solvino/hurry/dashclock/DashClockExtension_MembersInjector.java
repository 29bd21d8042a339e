/*
 * Dagger members injector for DashClockExtension that sets its data field from a BaseEventDao
 * provider. The provider is asked again on each injection, which happens on every widget update.
 */
package com.solvino.hurry.dashclock;

import com.solvino.hurry.model.source.BaseEventDao;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DashClockExtension_MembersInjector implements MembersInjector<DashClockExtension> {
  private final Provider<BaseEventDao> dataSourceProvider;

  public DashClockExtension_MembersInjector(Provider<BaseEventDao> dataSourceProvider) {
    assert dataSourceProvider != null;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public void injectMembers(DashClockExtension instance) {
    // Fails fast with a clear message instead of an NPE on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.data = dataSourceProvider.get();
  }

  public static MembersInjector<DashClockExtension> create(
      Provider<BaseEventDao> dataSourceProvider) {
    return new DashClockExtension_MembersInjector(dataSourceProvider);
  }
}
