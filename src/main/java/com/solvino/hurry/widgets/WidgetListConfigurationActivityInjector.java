/*
 * Sets the dataSource and adapter fields of a WidgetListConfigurationActivity. injectMembers casts
 * its argument to the activity and calls injectActivity. injectActivity throws on a null instance
 * and then assigns one value from each of the two providers.
 */
package com.solvino.hurry.widgets;

import dagger.MembersInjector;

import com.solvino.hurry.model.source.BaseEventDao;

import javax.inject.Provider;

public final class WidgetListConfigurationActivityInjector implements MembersInjector {
  private final Provider<BaseEventDao> dataSourceProvider;

  private final Provider<WidgetListConfigurationActivity.EventsConfigAdapter> eventsConfigAdapterProvider;

  @Override
  public void injectMembers(Object instance) {
    // An argument of any other type fails here with a ClassCastException.
    injectActivity((WidgetListConfigurationActivity) instance);
  }

  public WidgetListConfigurationActivityInjector(Provider<BaseEventDao> dataSourceProvider, Provider<WidgetListConfigurationActivity.EventsConfigAdapter> eventsConfigAdapterProvider) {  
    // These null checks run only when the JVM has assertions enabled.
    assert dataSourceProvider != null;
    this.dataSourceProvider = dataSourceProvider;
    assert eventsConfigAdapterProvider != null;
    this.eventsConfigAdapterProvider = eventsConfigAdapterProvider;
  }

  public static MembersInjector<WidgetListConfigurationActivity> create(Provider<BaseEventDao> dataSourceProvider, Provider<WidgetListConfigurationActivity.EventsConfigAdapter> eventsConfigAdapterProvider) {  
    return new WidgetListConfigurationActivityInjector(dataSourceProvider, eventsConfigAdapterProvider);
  }

  public void injectActivity(WidgetListConfigurationActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataSource = dataSourceProvider.get();
    // The adapter is taken from its provider when injection runs, and the activity keeps that
    // instance afterwards.
    instance.adapter = eventsConfigAdapterProvider.get();
  }
}
