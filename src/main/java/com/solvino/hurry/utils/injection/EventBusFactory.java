/*
 * Dagger factory that fetches the EventBus from DependencyProvider.getEventBus() on every get() or
 * b() call and fails with a NullPointerException if it is null.
 */
package com.solvino.hurry.utils.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.solvino.hurry.utils.animation.EventBus;

public final class EventBusFactory implements Factory<EventBus> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Always true: the constructor never throws, so a null module is only noticed when get()
        // dereferences it.
        assertionsDisabled = true;
    }

    public EventBusFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public EventBus b() {
        return get();
    }

    public EventBus get() {
        return Preconditions.checkNotNull(this.module.getEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EventBus> create(DependencyProvider module) {
        return new EventBusFactory(module);
    }
}
