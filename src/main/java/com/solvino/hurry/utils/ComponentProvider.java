/*
 * Kotlin zero-argument function object used as the initializer of App's lazy component. Each
 * invoke builds a new AppComponent from its builder, and the lazy wrapper is what limits this to
 * one call.
 */
package com.solvino.hurry.utils;

import com.solvino.hurry.utils.injection.AppComponent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ComponentProvider
        extends Lambda<AppComponent>
        implements Function0<AppComponent> {
    public static final ComponentProvider INSTANCE = new ComponentProvider();

    ComponentProvider() { super(0); }

    @Override
    public final AppComponent invoke() { return createComponent(); }

    public final AppComponent createComponent() {
        return AppComponent.builder().build();
    }
}
