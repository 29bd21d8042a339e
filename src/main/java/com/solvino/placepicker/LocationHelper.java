/*
 * Singleton gateway for device location. getLocation returns a Maybe that, on subscription, runs
 * LocationCallable. That callable checks that location mode is on and a permission is granted,
 * then blocks on the Maybe from observeLocationUpdates, which is driven by LocationEmitter. The
 * static bridge methods let those package classes reach the private checks through the instance.
 * LooperHandler supplies the dedicated background thread that a fresh update request runs on.
 */
package com.solvino.placepicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import io.reactivex.Maybe;

import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class LocationHelper {

    /**
     * Created once in the static block. hasAnyPermission calls through this instance rather than
     * this.
     */
    public static final LocationHelper instance ;

    /**
     * Holding either permission is enough, because hasAnyPermission stops at the first one
     * granted.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private LocationHelper() {
    }

    static {
        instance = new LocationHelper();
    }

    /**
     * Each bridge simply forwards to the given helper's private method.
     */
    public static final boolean checkLocationAccess(LocationHelper helper, Context context) {
        return helper.isLocationAvailable(context);
    }

    public static final boolean isRecentLocation(LocationHelper helper, Location location) {
        return helper.isRecentLocation(location);
    }

    public static final Maybe getLocationUpdates(LocationHelper helper, Context context) {
        return helper.observeLocationUpdates(context);
    }

    /**
     * Handler bound to a freshly started background looper thread; the owner must call quitLooper
     * when done or that thread keeps looping.
     */
    public static final class LooperHandler extends Handler
    {

        public static final ThreadLooperFactory factory = new ThreadLooperFactory(null);

        public LooperHandler(String handlerName, int priority)
        {
            super(ThreadLooperFactory.createLooper(factory, handlerName, priority));
        }

        public final void quitLooper() {
            getLooper().quit();
        }

        public static final class ThreadLooperFactory
        {
            public static final Looper createLooper(ThreadLooperFactory target, String name, int priority) {

                return target.createLooper(name, priority);
            }

            private ThreadLooperFactory() {
            }

            public ThreadLooperFactory(DefaultConstructorMarker marker) {
                this();
            }

            // Starts a handler thread and waits until its looper is prepared
            private final Looper createLooper(String name, int priority)
            {
                Semaphore semaphore;
                semaphore = new Semaphore(0);
                // Name and priority are passed twice: once as the HandlerThread's own name and
                // priority, and once stored in LooperThread's fields.
                LooperThread handlerThread = new LooperThread(semaphore, name, priority, name, priority);
                handlerThread.start();
                // Waits for onLooperPrepared to release the permit, so the looper read below is
                // already prepared.
                semaphore.acquireUninterruptibly();

                Looper looper = handlerThread.getLooper();
                Intrinsics.checkExpressionValueIsNotNull(looper, "handlerThread.looper");

                return looper;
            }
        }
    }



    private boolean isLocationAvailable(Context context) {

        // Location mode is checked first; both conditions must hold.
        return isLocationModeEnabled(context) && hasLocationPermission(context);
    }

    public final Maybe<Location> getLocation(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        Maybe<Location> locationBase = getLocationBase(context);
        Intrinsics.checkExpressionValueIsNotNull(locationBase, "getLocationBase(context)");

        return locationBase;
    }

    private Maybe<Location> getLocationBase(Context context) {

        Maybe<Location> location =
                Maybe.fromCallable(new LocationCallable(context));
        return location;
    }

    public final boolean hasLocationPermission(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        return this.hasAnyPermission(context, LOCATION_PERMISSIONS);
    }


    private boolean isLocationModeEnabled(Context context) {

        // A location_mode of 0 means location is off, and the default of 0 treats a missing
        // setting as off too.
        return Settings.Secure.getInt(context.getContentResolver(), "location_mode", 0) != 0;
    }

    private boolean isRecentLocation(Location location) {

        if (location == null) {
            return false;
        }

        // For example, a fix from 90 minutes ago gives 5,400,000 ms, which is within 7,200,000 ms
        // and counts as recent; one from 121 minutes ago does not. A fix time ahead of the clock
        // gives a negative age and also passes.
        return System.currentTimeMillis() - location.getTime() <= TimeUnit.MINUTES.toMillis(120L);
    }

    /**
     * In the shown flow this is reached only through LocationCallable, after checkLocationAccess
     * has passed.
     */
    @SuppressLint(value = { "MissingPermission" })
    private Maybe<Location> observeLocationUpdates(Context context) {

        return Maybe.create(new LocationEmitter(context));
    }

    private boolean hasPermission(Context context, String permission) {

        // 0 is PackageManager.PERMISSION_GRANTED.
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == 0;

    }

    // True as soon as one of the given permissions is granted
    private boolean hasAnyPermission(Context context, String[] permissions) {

        Iterable<Integer> indices = (Iterable<Integer>) ArraysKt.getIndices(permissions);
        // An empty permission array returns false, so having no permissions listed never counts as
        // access.
        if (indices instanceof Collection && ((Collection<?>) indices).isEmpty()) {
            return false;
        }
        Iterator<Integer> iterator = indices.iterator();
        while (iterator.hasNext()) {
            int index = ((IntIterator) iterator).nextInt();
            // With coarse granted and fine denied, this returns true at index 0 without checking
            // fine.
            if (instance.hasPermission(context, permissions[index])) {
                return true;
            }
        }
        return false;
    }
}
