package com.solvino.hurry.utils;

import android.content.Context;

public final class PurchaseManager_Factory implements b.a.b_2 {
  private final javax.a.a_2<Context> contextProvider;

  public PurchaseManager_Factory(javax.a.a_2<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public PurchaseManager get() {
    return new PurchaseManager(contextProvider.b());
  }

  public static b.a.b_2<PurchaseManager> create(javax.a.a_2<Context> contextProvider) {
    return new PurchaseManager_Factory(contextProvider);
  }
}
