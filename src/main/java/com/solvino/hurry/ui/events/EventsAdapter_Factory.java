/*
 * Assembles EventsAdapter instances from four providers: get() asks each provider for a value,
 * calls the constructor with them, then hands the new adapter to the members injector before
 * returning it, so injected fields are set only after construction. Nothing is cached, so whether
 * collaborators are shared between adapters depends on how each provider is scoped. create is a
 * static shortcut for the constructor.
 */
package com.solvino.hurry.ui.events;

import android.app.Activity;
import android.view.LayoutInflater;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.utils.AnimationTicker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Builds a new EventsAdapter on every get() call.
 */
public final class EventsAdapter_Factory implements Factory<EventsAdapter> {
  private final MembersInjector<EventsAdapter> membersInjector;
  private final Provider<LayoutInflater> layoutInflaterProvider;
  /**
   * The activity from this provider is what the adapter receives as its context argument.
   */
  private final Provider<Activity> contextProvider;
  private final Provider<EventImageLoader> baseImageryProvider;
  private final Provider<AnimationTicker> tickerProvider;

  public EventsAdapter_Factory(MembersInjector<EventsAdapter> membersInjector,
      Provider<LayoutInflater> layoutInflaterProvider, Provider<Activity> contextProvider,
      Provider<EventImageLoader> baseImageryProvider, Provider<AnimationTicker> tickerProvider) {
    this.membersInjector = membersInjector;
    this.layoutInflaterProvider = layoutInflaterProvider;
    this.contextProvider = contextProvider;
    this.baseImageryProvider = baseImageryProvider;
    this.tickerProvider = tickerProvider;
  }

  @Override
  public EventsAdapter get() {
    // Arguments are taken in the constructor's order (inflater, activity, image loader, ticker),
    // and injectMembers returns the same adapter after injecting it.
    return MembersInjectors.injectMembers(membersInjector, new EventsAdapter(
        layoutInflaterProvider.get(), contextProvider.get(), baseImageryProvider.get(),
        tickerProvider.get()));
  }

  public static Factory<EventsAdapter> create(MembersInjector<EventsAdapter> membersInjector,
      Provider<LayoutInflater> layoutInflaterProvider, Provider<Activity> contextProvider,
      Provider<EventImageLoader> baseImageryProvider, Provider<AnimationTicker> tickerProvider) {
    return new EventsAdapter_Factory(membersInjector, layoutInflaterProvider, contextProvider,
        baseImageryProvider, tickerProvider);
  }
}
