/*
 * Dagger factory that hands out the HttpTransport returned by
 * DependencyProvider.getHttpTransport(); b() forwards to get(), and a null transport raises a
 * NullPointerException.
 */
package com.solvino.hurry.utils.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.api.client.http.HttpTransport;

/**
 * Supplies HttpTransport by calling module.provideHttpTransport() on every get() or b(); nothing is cached
 * here.
 */
public final class HttpTransportFactory implements Factory<HttpTransport> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Always true, so the constructor's null check never throws and a null module is only
        // caught when get() calls it.
        assertionsDisabled = true;
    }

    public HttpTransportFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public HttpTransport b() {
        return get();
    }

    public HttpTransport get() {
        // checkNotNull returns the transport unchanged or throws with this message.
        return Preconditions.checkNotNull(this.module.getHttpTransport(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HttpTransport> create(DependencyProvider module) {
        return new HttpTransportFactory(module);
    }
}
