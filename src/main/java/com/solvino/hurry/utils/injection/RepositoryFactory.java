package com.solvino.hurry.utils.injection;

import android.content.Context;

import b.a.b_2;
import b.a.d_2;

import com.google.gson.f_2;
import com.solvino.hurry.model.source.DataSource;
import com.solvino.hurry.model.sync.SyncManager;
import com.solvino.hurry.utils.FileLogger;

import javax.a.a_2;

/**
 * Supplies SyncManager from module.provideSyncManager(); each of the four providers is called
 * again on every get() or b(), and nothing is cached here.
 */
public final class RepositoryFactory implements b_2<SyncManager> {
    private final a_2<Context> contextProvider;
    private final a_2<f_2> gsonProvider;
    private final a_2<FileLogger> helperProvider;
    private final a_2<DataSource> sourceProvider;
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    /**
     * Parameter order is module, context, source, gson, helper; create() and get() keep this
     * order, which differs from the order the fields are declared in.
     */
    public RepositoryFactory(DependencyProvider module, a_2<Context> contextProvider, a_2<DataSource> sourceProvider, a_2<f_2> gsonProvider, a_2<FileLogger> helperProvider) {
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

    @Override
    public SyncManager b() {
        return get();
    }

    public SyncManager get() {
        // The message states the rule that provideSyncManager must not return null.
        return d_2.a(this.module.provideSyncManager(this.contextProvider.b(), this.sourceProvider.b(), this.gsonProvider.b(), this.helperProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<SyncManager> create(DependencyProvider module, a_2<Context> contextProvider, a_2<DataSource> sourceProvider, a_2<f_2> gsonProvider, a_2<FileLogger> helperProvider) {
        return new RepositoryFactory(module, contextProvider, sourceProvider, gsonProvider, helperProvider);
    }
}
