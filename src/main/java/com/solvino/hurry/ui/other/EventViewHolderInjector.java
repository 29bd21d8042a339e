package com.solvino.hurry.ui.other;

import dagger.MembersInjector;

import com.solvino.hurry.utils.FileLogger;
import com.solvino.hurry.utils.PurchaseManager;

import javax.inject.Provider;

public final class EventViewHolderInjector implements MembersInjector<SettingsFragment> {
  /**
   * Since this is always true, neither constructor null check ever throws.
   */
  private static final boolean assertionsDisabled = true;
  private final Provider<PurchaseManager> billingProvider;
  private final Provider<FileLogger> preferencesProvider;

  public EventViewHolderInjector(Provider<PurchaseManager> billingProvider, Provider<FileLogger> preferencesProvider) {
    if (!assertionsDisabled && billingProvider == null) {
      throw new AssertionError();
    }
    this.billingProvider = billingProvider;
    if (!assertionsDisabled && preferencesProvider == null) {
      throw new AssertionError();
    }
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // A null instance throws instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      // Fields are filled from the providers at injection time, not when the injector is built.
      instance.upgrader = billingProvider.get();
      instance.logger = preferencesProvider.get();
    }
  }

  public static MembersInjector<SettingsFragment> create(Provider<PurchaseManager> billingProvider, Provider<FileLogger> preferencesProvider) {
    return new EventViewHolderInjector(billingProvider, preferencesProvider);
  }
}
