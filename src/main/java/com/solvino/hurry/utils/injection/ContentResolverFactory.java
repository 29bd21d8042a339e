/*
 * Dagger factory that asks DependencyProvider.getContentResolver() for a ContentResolver on every
 * get() or b() call and rejects a null result with a NullPointerException carrying the message
 * below.
 */
package com.solvino.hurry.utils.injection;

import android.content.ContentResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentResolverFactory implements Factory<ContentResolver> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Fixed at true, so the constructor's null check never throws and a null module only fails
        // on the first get().
        assertionsDisabled = true;
    }

    public ContentResolverFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public ContentResolver b() {
        return get();
    }

    public ContentResolver get() {
        return Preconditions.checkNotNull(this.module.getContentResolver(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ContentResolver> create(DependencyProvider module) {
        return new ContentResolverFactory(module);
    }
}
