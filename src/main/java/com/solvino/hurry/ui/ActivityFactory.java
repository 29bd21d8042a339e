/*
 * Supplies the Activity held by a UiModule on each get(), passing the module's result through
 * Preconditions.checkNotNull before returning it.
 */
package com.solvino.hurry.ui;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityFactory implements Factory<Activity> {
    private static final boolean assertionsOff;
    private final UiModule module;

    static {
        assertionsOff = true;
    }

    public ActivityFactory(UiModule module) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    @Override
    public Activity get() {
        // getActivity throws KotlinNullPointerException when the module was built without an
        // activity, so on that path the exception surfaces here before the null check runs.
        return (Activity) Preconditions.checkNotNull(this.module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Activity> create(UiModule module) {
        return new ActivityFactory(module);
    }
}
