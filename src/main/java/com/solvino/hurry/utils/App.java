/*
 * Application subclass that, at process start, stores the application context in a static field
 * and initialises Fresco with a limited disk cache and downsampling. The dependency graph is
 * exposed through appComponentLazy, a ComponentLazy wrapping a Kotlin lazy whose initializer is
 * ComponentProvider. AppComponent is therefore built on the first getValue, and the same instance
 * is returned afterwards. getContext and the image pipeline only work once onCreate has run.
 */
package com.solvino.hurry.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.solvino.hurry.ui.UiComponent;
import com.solvino.hurry.utils.injection.AppComponent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class App
        extends Application {
    /**
     * Assigned in onCreate. getContext throws an uninitialized-property error while it is still
     * null.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static Context context;
    public static final Companion Companion = new Companion(null);
    /**
     * Kotlin's lazy defaults to synchronized mode, so ComponentProvider runs at most once even
     * when several threads ask for the component first.
     */
    public static final ComponentLazy appComponentLazy = new ComponentLazy(LazyKt.lazy(ComponentProvider.INSTANCE));

    public static final Context getContext() {
        Context context = App.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
        }
        return context;
    }

    public static final ComponentLazy getAppComponentLazy() { return appComponentLazy; }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "applicationContext");
        App.context = context;
        Context context1 = App.context;
        if (context1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
        }
        // Main disk cache limit of 50 * 1024 * 1024 = 52,428,800 bytes.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context1).setMaxCacheSize(50L * 1024L * 1024L).build();
        Context appContext = this;
        // Fresco must be initialised before any image view loads, so it happens here with the disk
        // config built above.
        Fresco.initialize(appContext, ImagePipelineConfig.newBuilder(appContext).setMainDiskCacheConfig(diskCacheConfig).setDownsampleEnabled(true).build());
    }

    public static final class Companion {
        static final KProperty[] properties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "appComponent", "getAppComponent()Lcom/solvino/hurry/utils/injection/AppComponent;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Context getContext() { return App.getContext(); }

        public final ComponentLazy getAppComponentLazy() { return App.getAppComponentLazy(); }

        /**
         * Returns the shared AppComponent, building it on the first call.
         */
        public final AppComponent getAppComponent() {
            Lazy lazyManager = App.getAppComponentLazy();
            KProperty p = properties[0];
            return (AppComponent) lazyManager.getValue();
        }
    }

    /**
     * appComponentLazy, with the component's two entry points also readable from the holder
     * itself: get() is the component and uiComponentBuilder() its UI builder.
     */
    public static final class ComponentLazy implements Lazy<AppComponent> {
        private final Lazy<AppComponent> lazy;

        ComponentLazy(Lazy<AppComponent> lazy) { this.lazy = lazy; }

        @Override public AppComponent getValue() { return lazy.getValue(); }

        @Override public boolean isInitialized() { return lazy.isInitialized(); }

        public AppComponent get() { return getValue(); }

        /**
         * Goes through getValue, so it also triggers building the component if that has not
         * happened yet.
         */
        public UiComponent.Builder uiComponentBuilder() { return getValue().getComponent(); }
    }
}
