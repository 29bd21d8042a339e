/*
 * Builds a WidgetListConfigurationActivity.EventsConfigAdapter on demand. The constructor stores a
 * members injector and three providers. Each call to get or provideEventsConfigAdapter takes a
 * LayoutInflater, an Activity and an EventImageLoader from those providers, constructs a new
 * adapter with them, and runs the members injector on it before returning it.
 */
package com.solvino.hurry.widgets;

import android.app.Activity;
import android.view.LayoutInflater;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.solvino.hurry.model.annotation.EventImageLoader;

import javax.inject.Provider;

public final class EventsConfigAdapterFactory implements Factory {
  private final MembersInjector<WidgetListConfigurationActivity.EventsConfigAdapter> membersInjector;

  private final Provider<LayoutInflater> layoutInflaterProvider;

  private final Provider<Activity> activityProvider;

  private final Provider<EventImageLoader> imageryProvider;

  /**
   * This untyped Factory entry point delegates to provideEventsConfigAdapter, so both paths build
   * the adapter the same way.
   */
  @Override
  public Object get() {
    return provideEventsConfigAdapter();
  }

  public EventsConfigAdapterFactory(MembersInjector<WidgetListConfigurationActivity.EventsConfigAdapter> membersInjector, Provider<LayoutInflater> layoutInflaterProvider, Provider<Activity> activityProvider, Provider<EventImageLoader> imageryProvider) {  
    // These null checks take effect only when the JVM runs with assertions enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert layoutInflaterProvider != null;
    this.layoutInflaterProvider = layoutInflaterProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert imageryProvider != null;
    this.imageryProvider = imageryProvider;
  }

  public WidgetListConfigurationActivity.EventsConfigAdapter provideEventsConfigAdapter() {  
    // Every call constructs a new adapter, and the providers decide whether its three arguments
    // are shared between calls.
    return MembersInjectors.injectMembers(membersInjector, new WidgetListConfigurationActivity.EventsConfigAdapter(layoutInflaterProvider.get(), activityProvider.get(), imageryProvider.get()));
  }

  public static Factory<WidgetListConfigurationActivity.EventsConfigAdapter> create(MembersInjector<WidgetListConfigurationActivity.EventsConfigAdapter> membersInjector, Provider<LayoutInflater> layoutInflaterProvider, Provider<Activity> activityProvider, Provider<EventImageLoader> imageryProvider) {  
    return new EventsConfigAdapterFactory(membersInjector, layoutInflaterProvider, activityProvider, imageryProvider);
  }
}
