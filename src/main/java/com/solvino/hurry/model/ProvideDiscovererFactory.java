/*
 * Dagger factory that exposes DataModule.provideDiscoverer as a Provider. Each get call draws a
 * context, an event DAO, a content resolver and a Random from their providers and hands them to
 * the module. Whether the DAO is shared with other consumers is decided by the DAO provider, not
 * here.
 */
package com.solvino.hurry.model;

import android.content.ContentResolver;
import android.content.Context;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.source.BaseEventDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.Random;

public final class ProvideDiscovererFactory implements Factory<Discoverer> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BaseEventDao> dataSourceProvider;

  private final Provider<ContentResolver> resolverProvider;

  private final Provider<Random> randomProvider;

  public ProvideDiscovererFactory(
      DataModule module,
      Provider<Context> contextProvider,
      Provider<BaseEventDao> dataSourceProvider,
      Provider<ContentResolver> resolverProvider,
      Provider<Random> randomProvider) {
    // The asserts only run when assertions are enabled, so a null provider is otherwise kept and
    // only fails inside get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dataSourceProvider != null;
    this.dataSourceProvider = dataSourceProvider;
    assert resolverProvider != null;
    this.resolverProvider = resolverProvider;
    assert randomProvider != null;
    this.randomProvider = randomProvider;
  }

  @Override
  public Discoverer get() {
    // The dependencies are requested in argument order on every call. A failure in an earlier
    // provider stops the later ones from being asked at all.
    return Preconditions.checkNotNull(
        module.provideDiscoverer(
            contextProvider.get(),
            dataSourceProvider.get(),
            resolverProvider.get(),
            randomProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Discoverer> create(
      DataModule module,
      Provider<Context> contextProvider,
      Provider<BaseEventDao> dataSourceProvider,
      Provider<ContentResolver> resolverProvider,
      Provider<Random> randomProvider) {
    return new ProvideDiscovererFactory(
        module, contextProvider, dataSourceProvider, resolverProvider, randomProvider);
  }
}
