/*
 * Fills the three lateinit fields that ActionReceiver's onReceive uses right after its component's
 * inject call. Each provider is held from construction and asked once per injectMembers call, so
 * whether receivers share one DAO, image loader or logger depends only on how those providers were
 * bound. A null receiver throws NullPointerException before any provider runs.
 */
package com.solvino.hurry.background;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.FileLogger;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets ActionReceiver's data, imageLoader and logger, one get() per injection.
 */
public final class ActionReceiverInjector implements MembersInjector<ActionReceiver> {
  private final Provider<BaseEventDao> dataProvider;
  private final Provider<EventImageLoader> imageLoaderProvider;
  private final Provider<FileLogger> loggerProvider;

  public ActionReceiverInjector(Provider<BaseEventDao> dataProvider,
      Provider<EventImageLoader> imageLoaderProvider, Provider<FileLogger> loggerProvider) {
    this.dataProvider = dataProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(ActionReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; if a provider throws, the fields before it stay set and
    // the rest stay uninitialized.
    instance.data = dataProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<ActionReceiver> create(Provider<BaseEventDao> dataProvider,
      Provider<EventImageLoader> imageLoaderProvider, Provider<FileLogger> loggerProvider) {
    return new ActionReceiverInjector(dataProvider, imageLoaderProvider, loggerProvider);
  }
}
