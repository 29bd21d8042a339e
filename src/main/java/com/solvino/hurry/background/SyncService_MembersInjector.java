package com.solvino.hurry.background;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.solvino.hurry.model.sync.DataSource;
import com.solvino.hurry.model.sync.SyncManager;
import com.solvino.hurry.utils.FileLogger;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills SyncService's five fields from the providers in constructor order, calling get() once per
 * field, so whether instances are shared depends on each provider's scope.
 */
public final class SyncService_MembersInjector implements MembersInjector<SyncService> {
  private final Provider<SyncManager> eventsProvider;

  private final Provider<DataSource> preferencesProvider;

  private final Provider<FileLogger> utilsProvider;

  private final Provider<HttpTransport> clockProvider;

  private final Provider<JsonFactory> analyticsProvider;

  public SyncService_MembersInjector(
      Provider<SyncManager> eventsProvider,
      Provider<DataSource> preferencesProvider,
      Provider<FileLogger> utilsProvider,
      Provider<HttpTransport> clockProvider,
      Provider<JsonFactory> analyticsProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, at injection.
    assert eventsProvider != null;
    this.eventsProvider = eventsProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
    assert clockProvider != null;
    this.clockProvider = clockProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(SyncService instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.titanic = eventsProvider.get();
    instance.sync = preferencesProvider.get();
    instance.logger = utilsProvider.get();
    instance.httpTransport = clockProvider.get();
    instance.jsonFactory = analyticsProvider.get();
  }

  public static MembersInjector<SyncService> create(
      Provider<SyncManager> eventsProvider,
      Provider<DataSource> preferencesProvider,
      Provider<FileLogger> utilsProvider,
      Provider<HttpTransport> clockProvider,
      Provider<JsonFactory> analyticsProvider) {
    return new SyncService_MembersInjector(
        eventsProvider, preferencesProvider, utilsProvider, clockProvider, analyticsProvider);
  }
}
