/*
 * Builds CalendarAdapter instances for Dagger. Each get call takes a LayoutInflater and a Context
 * from the providers, constructs the adapter with them, and runs the members injector on it before
 * returning it. Nothing is cached, so every get yields a new adapter.
 */
package com.solvino.hurry.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class CalendarAdapterFactory implements Factory<CalendarAdapter> {
  private final MembersInjector<CalendarAdapter> injector;
  
  private final Provider<LayoutInflater> inflaterProvider;
  
  private final Provider<Context> contextProvider;

  public CalendarAdapterFactory(MembersInjector<CalendarAdapter> injector, Provider<LayoutInflater> inflaterProvider, Provider<Context> contextProvider) {  
    assert injector != null;
    this.injector = injector;
    assert inflaterProvider != null;
    this.inflaterProvider = inflaterProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CalendarAdapter get() {  
    // injectMembers hands back the same adapter once its fields are injected, so no caller sees a
    // half-initialized adapter.
    return MembersInjectors.injectMembers(injector, new CalendarAdapter(inflaterProvider.get(), contextProvider.get()));  }

  public static Factory<CalendarAdapter> create(MembersInjector<CalendarAdapter> injector, Provider<LayoutInflater> inflaterProvider, Provider<Context> contextProvider) {  
    return new CalendarAdapterFactory(injector, inflaterProvider, contextProvider);
  }
}
