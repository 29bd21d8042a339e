/*
 * Dagger factory that assembles a SyncManager: on each get() or b() it pulls a Context, a
 * BaseEventDao, a Gson and a FileLogger from their providers and hands all four to
 * DependencyProvider.createSyncManager(). A null SyncManager is rejected with a
 * NullPointerException. The providers are only stored by the constructor and queried at get()
 * time, so dependencies are resolved lazily, once per call.
 */
package com.solvino.hurry.utils.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.gson.Gson;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.model.sync.SyncManager;
import com.solvino.hurry.utils.FileLogger;

import javax.inject.Provider;

public final class SyncManagerFactory implements Factory<SyncManager> {
    private final Provider<Context> contextProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<FileLogger> helperProvider;
    private final Provider<BaseEventDao> sourceProvider;
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Set to true, so none of the five constructor checks throw; a null argument only fails
        // when get() uses it.
        assertionsDisabled = true;
    }

    /**
     * Parameter order (context, source, gson, helper) differs from the field order, and create()
     * passes them on in this same order.
     */
    public SyncManagerFactory(DependencyProvider module, Provider<Context> contextProvider, Provider<BaseEventDao> sourceProvider, Provider<Gson> gsonProvider, Provider<FileLogger> helperProvider) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!assertionsDisabled && sourceProvider == null) {
            throw new AssertionError();
        }
        this.sourceProvider = sourceProvider;
        if (!assertionsDisabled && gsonProvider == null) {
            throw new AssertionError();
        }
        this.gsonProvider = gsonProvider;
        if (!assertionsDisabled && helperProvider == null) {
            throw new AssertionError();
        }
        this.helperProvider = helperProvider;
    }

    public SyncManager b() {
        return get();
    }

    public SyncManager get() {
        // Each provider's get() runs on every call here, so the arguments reach createSyncManager
        // in the order context, source, gson, helper; the logger comes from helperProvider.
        return Preconditions.checkNotNull(this.module.createSyncManager(this.contextProvider.get(), this.sourceProvider.get(), this.gsonProvider.get(), this.helperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SyncManager> create(DependencyProvider module, Provider<Context> contextProvider, Provider<BaseEventDao> sourceProvider, Provider<Gson> gsonProvider, Provider<FileLogger> helperProvider) {
        return new SyncManagerFactory(module, contextProvider, sourceProvider, gsonProvider, helperProvider);
    }
}
