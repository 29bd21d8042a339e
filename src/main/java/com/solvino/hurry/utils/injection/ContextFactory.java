/*
 * Dagger factory that returns DependencyProvider.getContext() on each get() or b(), turning a null
 * result into a NullPointerException.
 */
package com.solvino.hurry.utils.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Always true, so the constructor's null check is skipped and a null module first shows up
        // as an exception inside get().
        assertionsDisabled = true;
    }

    public ContextFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public Context b() {
        return get();
    }

    public Context get() {
        return Preconditions.checkNotNull(this.module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(DependencyProvider module) {
        return new ContextFactory(module);
    }
}
