package com.solvino.hurry.utils.injection;

import b.a.b_2;
import b.a.d_2;

import com.google.a.a.d.c_2;

/**
 * Supplies c_2 by calling module.provideJsonFactory() on every get() or b(); nothing is cached
 * here.
 */
public final class JsonFactoryProvider implements b_2<c_2> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    public JsonFactoryProvider(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public c_2 b() {
        return get();
    }

    public c_2 get() {
        // The message states the rule that the module method must not return null.
        return d_2.a(this.module.provideJsonFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<c_2> create(DependencyProvider module) {
        return new JsonFactoryProvider(module);
    }
}
