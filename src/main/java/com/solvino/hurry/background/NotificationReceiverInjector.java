/*
 * Sets the DAO, notification manager and logger on a NotificationReceiver through Dagger's
 * MembersInjector contract. The providers are kept from construction, and each is asked once per
 * injectMembers call, in field order: data, then notificationManager, then logger. A null instance
 * throws NullPointerException before any provider is called, and a provider that throws leaves the
 * later fields unset.
 */
package com.solvino.hurry.background;

import android.app.NotificationManager;

import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.FileLogger;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets NotificationReceiver's data, notificationManager and logger, one get() per injection.
 */
public final class NotificationReceiverInjector implements MembersInjector<NotificationReceiver> {
  private final Provider<BaseEventDao> dataProvider;
  private final Provider<NotificationManager> notificationManagerProvider;
  private final Provider<FileLogger> loggerProvider;

  public NotificationReceiverInjector(Provider<BaseEventDao> dataProvider,
      Provider<NotificationManager> notificationManagerProvider, Provider<FileLogger> loggerProvider) {
    this.dataProvider = dataProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(NotificationReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.data = dataProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
    instance.logger = loggerProvider.get();
  }

  /**
   * Same as the constructor; no argument is checked for null, so a null provider fails only at the
   * first injectMembers call.
   */
  public static MembersInjector<NotificationReceiver> create(Provider<BaseEventDao> dataProvider,
      Provider<NotificationManager> notificationManagerProvider, Provider<FileLogger> loggerProvider) {
    return new NotificationReceiverInjector(dataProvider, notificationManagerProvider, loggerProvider);
  }
}
