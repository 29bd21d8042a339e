/*
 * Dagger factory that supplies the JSON factory from DependencyProvider.getJsonFactory(); b()
 * forwards to get(), and a null result raises a NullPointerException.
 */
package com.solvino.hurry.utils.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.api.client.json.JsonFactory;

/**
 * Supplies JsonFactory by calling module.provideJsonFactory() on every get() or b(); nothing is cached
 * here.
 */
public final class JsonFactoryProvider implements Factory<JsonFactory> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Always true: the constructor's null check never fires, so a null module first fails
        // inside get().
        assertionsDisabled = true;
    }

    public JsonFactoryProvider(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public JsonFactory b() {
        return get();
    }

    public JsonFactory get() {
        // checkNotNull returns the factory as is, or throws with this message if it is null.
        return Preconditions.checkNotNull(this.module.getJsonFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<JsonFactory> create(DependencyProvider module) {
        return new JsonFactoryProvider(module);
    }
}
