package com.solvino.hurry.utils;

import com.solvino.hurry.utils.di.AppComponent;
import com.solvino.hurry.utils.di.DaggerAppComponent;

import d.e.a.Function0;
import d.e.b.Lambda;

/**
 * Each invoke starts a fresh builder. App keeps the result in appComponentLazy, so callers should
 * go through App rather than calling this directly.
 */
final class ComponentProvider
        extends Lambda
        implements Function0<AppComponent> {
    public static final ComponentProvider INSTANCE = new ComponentProvider();

    ComponentProvider() { super(0); }

    @Override
    public final AppComponent invoke() { return createComponent(); }

    public final AppComponent createComponent() {
        return DaggerAppComponent.builder().getComponent();
    }
}
