package com.solvino.hurry.utils.injection;

import b.a.b_2;
import b.a.d_2;

import java.util.Random;

/**
 * Supplies Random by calling module.provideRandom() on every get() or b(); nothing is cached here.
 */
public final class RandomFactory implements b_2<Random> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    public RandomFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public Random b() {
        return get();
    }

    public Random get() {
        // The message states the rule that the module method must not return null.
        return d_2.a(this.module.provideRandom(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<Random> create(DependencyProvider module) {
        return new RandomFactory(module);
    }
}
