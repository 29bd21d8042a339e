package com.solvino.hurry.utils.injection;

import b.a.b_2;
import b.a.d_2;

import com.google.gson.f_2;

/**
 * Supplies f_2 by calling module.provideGson() on every get() or b(); nothing is cached here.
 */
public final class GsonFactory implements b_2<f_2> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    public GsonFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public f_2 b() {
        return get();
    }

    public f_2 get() {
        // The message states the rule that the module method must not return null.
        return d_2.a(this.module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<f_2> create(DependencyProvider module) {
        return new GsonFactory(module);
    }
}
