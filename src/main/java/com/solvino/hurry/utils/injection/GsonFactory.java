/*
 * Dagger factory that supplies Gson from DependencyProvider.getGson(); b() just forwards to get(),
 * and a null instance is rejected with a NullPointerException.
 */
package com.solvino.hurry.utils.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.gson.Gson;

/**
 * Supplies Gson by calling module.provideGson() on every get() or b(); nothing is cached here.
 */
public final class GsonFactory implements Factory<Gson> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Fixed at true, so the constructor accepts a null module without error and the failure
        // moves to the first get() call.
        assertionsDisabled = true;
    }

    public GsonFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public Gson b() {
        return get();
    }

    public Gson get() {
        return Preconditions.checkNotNull(this.module.getGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Gson> create(DependencyProvider module) {
        return new GsonFactory(module);
    }
}
