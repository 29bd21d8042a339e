package com.solvino.hurry.utils.injection;

import android.content.Context;

import b.a.b_2;
import b.a.d_2;

/**
 * Supplies Context by calling module.provideContext() on every get() or b(); nothing is cached
 * here.
 */
public final class ContextFactory implements b_2<Context> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    public ContextFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public Context b() {
        return get();
    }

    public Context get() {
        // The message states the rule that the module method must not return null.
        return d_2.a(this.module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<Context> create(DependencyProvider module) {
        return new ContextFactory(module);
    }
}
