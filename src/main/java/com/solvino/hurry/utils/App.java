package com.solvino.hurry.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.facebook.b.b.DiskCacheConfig;
import com.facebook.drawee.a.a.Fresco;
import com.facebook.imagepipeline.e.ImagePipelineConfig;
import com.solvino.hurry.utils.di.AppComponent;

import d.Lazy;
import d.e.b.DefaultConstructorMarker;
import d.e.b.Intrinsics;
import d.e.b.PropertyReference1Impl;
import d.e.b.Reflection;
import d.g.KProperty;

public final class App
        extends Application {
    @SuppressLint({"StaticFieldLeak"})
    public static Context context;
    public static final Companion Companion = new Companion(null);
    /**
     * Holds the component built by ComponentProvider; getAppComponent always reads it through this
     * holder.
     */
    private static final Lazy appComponentLazy = d.e_2.a(ComponentProvider.INSTANCE);

    public static final Context getContext() {
        Context context = App.context;
        if (context == null) {
            Intrinsics.b("context");
        }
        return context;
    }

    public static final Lazy getAppComponentLazy() { return appComponentLazy; }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        Intrinsics.a(context, "applicationContext");
        // The context is stored before the disk cache config is built from it.
        App.context = context;
        Context context1 = App.context;
        if (context1 == null) {
            Intrinsics.b("context");
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB).
        DiskCacheConfig imagePipeLineConfig = DiskCacheConfig.newBuilder(context1).a(50L * 1024L * 1024L).a();
        Context appContext = this;
        // Fresco is initialized in Application.onCreate, which runs before any activity is
        // created.
        Fresco.initialize(appContext, ImagePipelineConfig.newBuilder(appContext).a(imagePipeLineConfig).a(true).a());
        EventIcons.INSTANCE.init();
    }

    public static final class Companion {
        static final KProperty[] properties = {(KProperty) Reflection.a(new PropertyReference1Impl(Reflection.a(Companion.class), "appComponent", "getAppComponent()Lcom/solvino/hurry/utils/di/AppComponent;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Context getContext() { return App.getContext(); }

        public final AppComponent getAppComponent() {
            Lazy lazyManager = App.getAppComponentLazy();
            KProperty p = properties[0];
            return (AppComponent) lazyManager.a();
        }
    }
}
