/*
 * Fills a CalendarFragment's presenter and adapter fields from Dagger providers. injectMembers
 * delegates to injectFragment, which rejects a null fragment with NullPointerException and then
 * takes a fresh get from each provider. create is a static shortcut to the constructor.
 */
package com.solvino.hurry.ui.calendar;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.solvino.hurry.ui.events.CalendarEventsContract.CalendarEventsPresenter;

public final class CalendarFragmentMembersInjector implements MembersInjector<CalendarFragment> {
  private final Provider<CalendarEventsPresenter> presenterProvider;
  
  private final Provider<CalendarAdapter> adapterProvider;

  public CalendarFragmentMembersInjector(Provider<CalendarEventsPresenter> presenterProvider, Provider<CalendarAdapter> adapterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public void injectMembers(CalendarFragment instance) {  
    injectFragment(instance);
  }

  public static MembersInjector<CalendarFragment> create(Provider<CalendarEventsPresenter> presenterProvider, Provider<CalendarAdapter> adapterProvider) {  
    return new CalendarFragmentMembersInjector(presenterProvider, adapterProvider);
  }

  public  void injectFragment(CalendarFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Presenter is assigned before the adapter, and each call gets whatever the provider yields at
    // that moment.
    instance.presenter = presenterProvider.get();
    instance.adapter = adapterProvider.get();
  }
}
