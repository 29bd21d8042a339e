/*
 * Dagger factory that returns the Random from DependencyProvider.getRandom() on each get() or b()
 * call, rejecting null with a NullPointerException.
 */
package com.solvino.hurry.utils.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Random;

public final class RandomFactory implements Factory<Random> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Always true, so the constructor never throws and a null module is only detected inside
        // get().
        assertionsDisabled = true;
    }

    public RandomFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public Random b() {
        return get();
    }

    public Random get() {
        return Preconditions.checkNotNull(this.module.getRandom(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Random> create(DependencyProvider module) {
        return new RandomFactory(module);
    }
}
