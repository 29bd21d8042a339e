/*
 * Dagger members injector for SyncService that fills five of its fields, titanic, sync, logger,
 * httpTransport and jsonFactory, from providers passed in once through the constructor or create.
 * Each injectMembers call asks every provider again, so whether instances are shared across
 * services depends on how each provider scopes its value.
 */
package com.solvino.hurry.background;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.solvino.hurry.model.sync.DataSource;
import com.solvino.hurry.model.sync.SyncManager;
import com.solvino.hurry.utils.FileLogger;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SyncService_MembersInjector implements MembersInjector<SyncService> {
  private final Provider<SyncManager> titanicProvider;

  private final Provider<DataSource> syncProvider;

  private final Provider<FileLogger> loggerProvider;

  private final Provider<HttpTransport> httpTransportProvider;

  private final Provider<JsonFactory> jsonFactoryProvider;

  public SyncService_MembersInjector(
      Provider<SyncManager> titanicProvider,
      Provider<DataSource> syncProvider,
      Provider<FileLogger> loggerProvider,
      Provider<HttpTransport> httpTransportProvider,
      Provider<JsonFactory> jsonFactoryProvider) {
    // These asserts only run when the JVM enables assertions, so in a normal run a null provider
    // is stored and fails later at injectMembers.
    assert titanicProvider != null;
    this.titanicProvider = titanicProvider;
    assert syncProvider != null;
    this.syncProvider = syncProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert httpTransportProvider != null;
    this.httpTransportProvider = httpTransportProvider;
    assert jsonFactoryProvider != null;
    this.jsonFactoryProvider = jsonFactoryProvider;
  }

  @Override
  public void injectMembers(SyncService instance) {
    // Rejects null up front so the failure names the cause, instead of an NPE on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order, and a provider that throws leaves the earlier fields
    // already assigned and the later ones untouched.
    instance.titanic = titanicProvider.get();
    instance.sync = syncProvider.get();
    instance.logger = loggerProvider.get();
    instance.httpTransport = httpTransportProvider.get();
    instance.jsonFactory = jsonFactoryProvider.get();
  }

  public static MembersInjector<SyncService> create(
      Provider<SyncManager> titanicProvider,
      Provider<DataSource> syncProvider,
      Provider<FileLogger> loggerProvider,
      Provider<HttpTransport> httpTransportProvider,
      Provider<JsonFactory> jsonFactoryProvider) {
    return new SyncService_MembersInjector(
        titanicProvider, syncProvider, loggerProvider, httpTransportProvider, jsonFactoryProvider);
  }
}
