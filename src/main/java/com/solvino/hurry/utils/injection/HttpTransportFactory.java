package com.solvino.hurry.utils.injection;

import b.a.b_2;
import b.a.d_2;

import com.google.a.a.c.v;

/**
 * Supplies v by calling module.provideHttpTransport() on every get() or b(); nothing is cached
 * here.
 */
public final class HttpTransportFactory implements b_2<v> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    public HttpTransportFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public v b() {
        return get();
    }

    public v get() {
        // The message states the rule that the module method must not return null.
        return d_2.a(this.module.provideHttpTransport(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<v> create(DependencyProvider module) {
        return new HttpTransportFactory(module);
    }
}
