package com.solvino.hurry.utils;

import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

import kotlin.LazyKt;

/**
 * Robolectric's host set-up. The host has no native library folder, so SoLoader runs in test mode before App
 * starts Fresco, and Fresco is then restarted without native code (see {@link HostGifs}). Each test's application
 * gets a fresh component (and database), and FileProvider forgets the folders of an earlier test's data folder,
 * as in a new process.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field lazy = App.ComponentLazy.class.getDeclaredField("lazy");
            lazy.setAccessible(true);
            lazy.set(App.appComponentLazy, LazyKt.lazy(ComponentProvider.INSTANCE));
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        HostGifs.install(this);
    }
}
