/*
 * Supplies an android.os.Handler bound to the main looper by delegating to
 * UiModule.provideHandler, with a null check on the result.
 */
package com.solvino.hurry.ui;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HandlerFactory implements Factory<Handler> {
    private static final boolean assertionsOff;
    private final UiModule module;

    static {
        assertionsOff = true;
    }

    public HandlerFactory(UiModule module) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    @Override
    public Handler get() {
        // Each call gets a new Handler, but all of them share the main thread's Looper, so work
        // posted through any of them runs on the main thread.
        return (Handler) Preconditions.checkNotNull(this.module.provideHandler(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Handler> create(UiModule module) {
        return new HandlerFactory(module);
    }
}
