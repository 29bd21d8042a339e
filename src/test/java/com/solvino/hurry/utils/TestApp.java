package com.solvino.hurry.utils;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import kotlin.LazyKt;

/**
 * Robolectric's host set-up. The host has no native library folder, so SoLoader runs in test mode before App
 * starts Fresco; and each test's application gets a fresh component (and database), as a new process would.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field lazy = App.ComponentLazy.class.getDeclaredField("lazy");
            lazy.setAccessible(true);
            lazy.set(App.appComponentLazy, LazyKt.lazy(ComponentProvider.INSTANCE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
