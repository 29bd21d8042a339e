/*
 * Dagger factory that builds a NotificationManager by first resolving a Context from
 * contextProvider, then passing it to DependencyProvider.getNotificationManager(); b() forwards to
 * get(), and a null manager raises a NullPointerException.
 */
package com.solvino.hurry.utils.injection;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationManagerFactory implements Factory<NotificationManager> {
    private final Provider<Context> contextProvider;
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Fixed at true, so neither constructor check throws; a null module or contextProvider
        // surfaces only when get() runs.
        assertionsDisabled = true;
    }

    public NotificationManagerFactory(DependencyProvider module, Provider<Context> contextProvider) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }

    public NotificationManager b() {
        return get();
    }

    public NotificationManager get() {
        // The context is fetched from its provider on every call, so whatever that provider
        // returns each time is what the module receives.
        return Preconditions.checkNotNull(this.module.getNotificationManager(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NotificationManager> create(DependencyProvider module, Provider<Context> contextProvider) {
        return new NotificationManagerFactory(module, contextProvider);
    }
}
