package com.solvino.hurry.utils.injection;

import android.app.NotificationManager;
import android.content.Context;

import b.a.b_2;
import b.a.d_2;

import javax.a.a_2;

/**
 * Supplies NotificationManager from module.provideNotificationManager(); the Context is fetched
 * from contextProvider on each get(), not once at construction.
 */
public final class NotificationManagerFactory implements b_2<NotificationManager> {
    private final a_2<Context> contextProvider;
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    public NotificationManagerFactory(DependencyProvider module, a_2<Context> contextProvider) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }

    @Override
    public NotificationManager b() {
        return get();
    }

    public NotificationManager get() {
        // The message states the rule that the module method must not return null.
        return d_2.a(this.module.provideNotificationManager(this.contextProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<NotificationManager> create(DependencyProvider module, a_2<Context> contextProvider) {
        return new NotificationManagerFactory(module, contextProvider);
    }
}
