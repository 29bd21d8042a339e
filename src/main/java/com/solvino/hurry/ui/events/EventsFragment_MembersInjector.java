/*
 * Stores five providers and, on each injectMembers call, asks every one of them for a value and
 * writes it straight into the fragment's field: presenter, adapter, upgrader, image cache and
 * ticker, in that order. Nothing is read from the providers when the injector is built, so it can
 * be created before the objects it hands out exist. create only wraps the constructor.
 */
package com.solvino.hurry.ui.events;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.utils.AnimationTicker;
import com.solvino.hurry.utils.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills EventsFragment's injected fields. initViews needs presenter set before attachPresenter.
 */
public final class EventsFragment_MembersInjector implements MembersInjector<EventsFragment> {
  private final Provider<EventsFragmentContract.EventsFragmentPresenter> presenterProvider;
  private final Provider<EventsAdapter> adapterProvider;
  private final Provider<PurchaseManager> upgraderProvider;
  private final Provider<EventImageLoader> imageCacheProvider;
  private final Provider<AnimationTicker> tickerProvider;

  public EventsFragment_MembersInjector(
      Provider<EventsFragmentContract.EventsFragmentPresenter> presenterProvider,
      Provider<EventsAdapter> adapterProvider,
      Provider<PurchaseManager> upgraderProvider,
      Provider<EventImageLoader> imageCacheProvider,
      Provider<AnimationTicker> tickerProvider) {
    this.presenterProvider = presenterProvider;
    this.adapterProvider = adapterProvider;
    this.upgraderProvider = upgraderProvider;
    this.imageCacheProvider = imageCacheProvider;
    this.tickerProvider = tickerProvider;
  }

  public static MembersInjector<EventsFragment> create(
      Provider<EventsFragmentContract.EventsFragmentPresenter> presenterProvider,
      Provider<EventsAdapter> adapterProvider,
      Provider<PurchaseManager> upgraderProvider,
      Provider<EventImageLoader> imageCacheProvider,
      Provider<AnimationTicker> tickerProvider) {
    return new EventsFragment_MembersInjector(presenterProvider, adapterProvider, upgraderProvider,
        imageCacheProvider, tickerProvider);
  }

  @Override
  public void injectMembers(EventsFragment instance) {
    // A null fragment fails here before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    // A provider that builds a new object on each get, as EventsAdapter_Factory does, gives every
    // injected fragment its own adapter.
    instance.adapter = adapterProvider.get();
    instance.upgrader = upgraderProvider.get();
    instance.imageCache = imageCacheProvider.get();
    instance.ticker = tickerProvider.get();
  }
}
