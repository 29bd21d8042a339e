/*
 * Fills StickyNotificationReceiver's three lateinit fields, which onReceive needs right after its
 * inject call: logger for the start message, then data and notificationManager handed to refresh.
 * Each injectMembers call asks every provider once, in that same order, and a null receiver throws
 * NullPointerException first. Until injection runs, reading any of these fields throws
 * UninitializedPropertyAccessException.
 */
package com.solvino.hurry.background;

import android.app.NotificationManager;

import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.FileLogger;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets StickyNotificationReceiver's logger, data and notificationManager, one get() per injection.
 */
public final class StickyNotificationReceiverInjector implements MembersInjector<StickyNotificationReceiver> {
  private final Provider<FileLogger> loggerProvider;
  private final Provider<BaseEventDao> dataProvider;
  private final Provider<NotificationManager> notificationManagerProvider;

  public StickyNotificationReceiverInjector(Provider<FileLogger> loggerProvider,
      Provider<BaseEventDao> dataProvider, Provider<NotificationManager> notificationManagerProvider) {
    this.loggerProvider = loggerProvider;
    this.dataProvider = dataProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(StickyNotificationReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.logger = loggerProvider.get();
    instance.data = dataProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
  }

  /**
   * Takes the logger first, unlike the other receiver injectors, which start with the DAO; callers
   * must pass the providers in this order.
   */
  public static MembersInjector<StickyNotificationReceiver> create(Provider<FileLogger> loggerProvider,
      Provider<BaseEventDao> dataProvider, Provider<NotificationManager> notificationManagerProvider) {
    return new StickyNotificationReceiverInjector(loggerProvider, dataProvider, notificationManagerProvider);
  }
}
