/*
 * Supplies a SettingsFragment with its purchase manager and file logger. create builds the
 * injector from two providers, and injectMembers pulls one value from each and writes it into the
 * fragment's upgrader and logger fields.
 */
package com.solvino.hurry.ui.other;

import dagger.MembersInjector;

import com.solvino.hurry.utils.FileLogger;
import com.solvino.hurry.utils.PurchaseManager;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private static final boolean assertionsDisabled = true;
  private final Provider<PurchaseManager> billingProvider;
  private final Provider<FileLogger> loggerProvider;

  public SettingsFragment_MembersInjector(Provider<PurchaseManager> billingProvider, Provider<FileLogger> loggerProvider) {
    // With assertionsDisabled fixed at true these conditions short-circuit, so null providers are
    // stored without complaint.
    if (!assertionsDisabled && billingProvider == null) {
      throw new AssertionError();
    }
    this.billingProvider = billingProvider;
    if (!assertionsDisabled && loggerProvider == null) {
      throw new AssertionError();
    }
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // A null fragment fails at once. Otherwise each call asks both providers again, so whether the
    // fragment gets shared or fresh objects depends on how the providers are scoped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      instance.upgrader = billingProvider.get();
      instance.logger = loggerProvider.get();
    }
  }

  public static MembersInjector<SettingsFragment> create(Provider<PurchaseManager> billingProvider, Provider<FileLogger> loggerProvider) {
    return new SettingsFragment_MembersInjector(billingProvider, loggerProvider);
  }
}
