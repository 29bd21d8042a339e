/*
 * Sets four fields of an EventsActivity from providers held since construction; each injectMembers
 * call asks every provider once, in the order sync, titanic, httpTransport, jsonFactory, with
 * titanic receiving the SyncManager. A null activity throws NullPointerException before any
 * provider runs. No provider is checked for null, so a null one fails only at injection, leaving
 * the earlier fields set.
 */
package com.solvino.hurry.ui.events;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.solvino.hurry.model.sync.DataSource;
import com.solvino.hurry.model.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills EventsActivity's injected fields: the Drive data source, the sync manager and the HTTP
 * transport and JSON factory the Drive client is built with.
 */
public final class EventsActivity_MembersInjector implements MembersInjector<EventsActivity> {
  private final Provider<DataSource> syncProvider;
  private final Provider<SyncManager> titanicProvider;
  private final Provider<HttpTransport> httpTransportProvider;
  private final Provider<JsonFactory> jsonFactoryProvider;

  public EventsActivity_MembersInjector(Provider<DataSource> syncProvider,
      Provider<SyncManager> titanicProvider, Provider<HttpTransport> httpTransportProvider,
      Provider<JsonFactory> jsonFactoryProvider) {
    this.syncProvider = syncProvider;
    this.titanicProvider = titanicProvider;
    this.httpTransportProvider = httpTransportProvider;
    this.jsonFactoryProvider = jsonFactoryProvider;
  }

  /**
   * Same argument order as the constructor; each provider has a different type, so a mix-up fails
   * to compile.
   */
  public static MembersInjector<EventsActivity> create(Provider<DataSource> syncProvider,
      Provider<SyncManager> titanicProvider, Provider<HttpTransport> httpTransportProvider,
      Provider<JsonFactory> jsonFactoryProvider) {
    return new EventsActivity_MembersInjector(syncProvider, titanicProvider, httpTransportProvider,
        jsonFactoryProvider);
  }

  @Override
  public void injectMembers(EventsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sync = syncProvider.get();
    instance.titanic = titanicProvider.get();
    instance.httpTransport = httpTransportProvider.get();
    instance.jsonFactory = jsonFactoryProvider.get();
  }
}
