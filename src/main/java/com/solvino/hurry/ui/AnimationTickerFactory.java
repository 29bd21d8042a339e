/*
 * Hands out a new AnimationTicker per get() by delegating to UiModule.getAnimationTicker, with a
 * null check on the returned value.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.utils.AnimationTicker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnimationTickerFactory implements Factory<AnimationTicker> {
    private static final boolean assertionsOff;
    private final UiModule module;

    static {
        assertionsOff = true;
    }

    public AnimationTickerFactory(UiModule module) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    @Override
    public AnimationTicker get() {
        // checkNotNull throws NullPointerException carrying the message if the module returns
        // null; otherwise it returns the same reference, which is cast back to AnimationTicker.
        return (AnimationTicker) Preconditions.checkNotNull(this.module.getAnimationTicker(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AnimationTicker> create(UiModule module) {
        return new AnimationTickerFactory(module);
    }
}
