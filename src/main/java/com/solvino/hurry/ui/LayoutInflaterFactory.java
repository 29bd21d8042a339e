/*
 * Supplies a LayoutInflater obtained from the UiModule's activity, passing it through checkNotNull
 * before returning it.
 */
package com.solvino.hurry.ui;

import android.view.LayoutInflater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LayoutInflaterFactory implements Factory<LayoutInflater> {
    private static final boolean assertionsOff;
    private final UiModule module;

    static {
        assertionsOff = true;
    }

    public LayoutInflaterFactory(UiModule module) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    @Override
    public LayoutInflater get() {
        // getLayoutInflater calls LayoutInflater.from on the stored activity directly instead of
        // going through getActivity, so the no-activity check there does not run on this path.
        return (LayoutInflater) Preconditions.checkNotNull(this.module.getLayoutInflater(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LayoutInflater> create(UiModule module) {
        return new LayoutInflaterFactory(module);
    }
}
