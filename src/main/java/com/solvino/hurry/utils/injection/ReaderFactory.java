package com.solvino.hurry.utils.injection;

import b.a.b_2;
import b.a.d_2;

import com.solvino.hurry.utils.animation.EventBus;

/**
 * Supplies EventBus by calling module.provideEventBus() on every get() or b(); nothing is cached
 * here.
 */
public final class ReaderFactory implements b_2<EventBus> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        assertionsDisabled = true;
    }

    public ReaderFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public EventBus b() {
        return get();
    }

    public EventBus get() {
        // The message states the rule that the module method must not return null.
        return d_2.a(this.module.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<EventBus> create(DependencyProvider module) {
        return new ReaderFactory(module);
    }
}
