/*
 * Dagger factory that turns DataModule.provideDataSource into a Provider by fetching a Context on
 * each get call and passing it to the module.
 */
package com.solvino.hurry.model;

import android.content.Context;

import com.solvino.hurry.model.source.BaseEventDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDataSourceFactory implements Factory<BaseEventDao> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  public ProvideDataSourceFactory(DataModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseEventDao get() {
    // A null return from the module is turned into an NPE with this message, so consumers never
    // receive a null DAO.
    return Preconditions.checkNotNull(
        module.provideDataSource(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseEventDao> create(
      DataModule module, Provider<Context> contextProvider) {
    return new ProvideDataSourceFactory(module, contextProvider);
  }
}
