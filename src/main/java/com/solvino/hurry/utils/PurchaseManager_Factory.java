/*
 * Dagger factory whose get builds a new PurchaseManager, and so a new billing client, each time it
 * is called. It uses whatever Context the provider returns at that moment.
 */
package com.solvino.hurry.utils;

import android.content.Context;

public final class PurchaseManager_Factory implements dagger.internal.Factory<PurchaseManager> {
  private final javax.inject.Provider<Context> contextProvider;

  public PurchaseManager_Factory(javax.inject.Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public Object b() {
    return get();
  }

  public PurchaseManager get() {
    return new PurchaseManager(contextProvider.get());
  }

  public static dagger.internal.Factory<PurchaseManager> create(javax.inject.Provider<Context> contextProvider) {
    return new PurchaseManager_Factory(contextProvider);
  }
}
