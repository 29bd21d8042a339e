/*
 * Obtains the device location once and manages runtime permission requests, both through RxJava
 * Maybes. getLastLocation checks that location mode is on and a location permission is held, then
 * blocks on the fused provider. A recent enough last-known fix is returned directly; otherwise a
 * single update is requested and delivered on a temporary looper thread that shuts down once it
 * answers. Permission requests go through a PermissionHelper owned by a PermissionProvider
 * activity, which must forward onRequestPermissionsResult to it. The helper shows one system
 * dialog at a time, queues later requests, and publishes each outcome on a subject that waiting
 * callers filter by their permission array.
 */
package com.solvino.hurry.utils.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.subjects.PublishSubject;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import com.solvino.hurry.utils.SingleFragmentActivity;
import com.solvino.hurry.utils.UtilsKt;
import com.solvino.hurry.utils.base.BaseFragment;
import com.solvino.hurry.utils.base.ButterKnifeActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import kotlin.Pair;
import kotlin.Unit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class LocationHelper {

    public static final LocationHelper INSTANCE = new LocationHelper();

    private LocationHelper() {
    }

    /**
     * Implemented by activities that own a PermissionHelper, so callers can request permissions
     * without knowing the activity type.
     */
    public interface PermissionProvider {
        PermissionHelper getPermissionHelper();
    }

    public abstract static class PermissionFragmentActivity<F extends BaseFragment> extends SingleFragmentActivity<F>
            implements PermissionProvider {

        /**
         * One helper is created per activity instance, and it holds the activity only through a
         * weak reference.
         */
        private PermissionHelper permissionHelper = new PermissionHelper(this);

        @Override
        public PermissionHelper getPermissionHelper() {
            return permissionHelper;
        }

        /**
         * This forward is what completes pending requests; an activity that skips it leaves their
         * Maybes waiting.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public abstract static class PermissionActivity extends ButterKnifeActivity implements PermissionProvider {

        private PermissionHelper permissionHelper = new PermissionHelper(this);

        @Override
        public PermissionHelper getPermissionHelper() {
            return permissionHelper;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public static final class PermissionHelper {
        public static final PermissionCompanion Companion = new PermissionCompanion();

        /**
         * Either entry is enough, because hasAnyPermission counts coarse or fine as location
         * access.
         */
        public static final String[] locationPermissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        /**
         * Carries each finished request as its permission array and a success flag. Being a
         * PublishSubject, it keeps nothing for subscribers that arrive later.
         */
        private PublishSubject<Pair<String[], Boolean>> resultSubject = PublishSubject.create();
        /**
         * Holds requests that arrive while a dialog is showing; processQueue serves them first in,
         * first out.
         */
        private ArrayList<String[]> permissionQueue = new ArrayList<>();
        private WeakReference<Activity> activityRef;
        /**
         * True from the moment a system dialog is requested until onPermissionResult arrives.
         */
        private boolean isRequesting;
        private Random random = new Random();

        public PermissionHelper(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public Maybe<Boolean> requestLocationPermissions() {
            return requestPermissions(locationPermissions);
        }

        /**
         * Subscribes to the subject first and only then, 100 ms later via UtilsKt.postDelayed,
         * issues the request, so the result cannot be published before anyone listens. The first
         * pair whose array equals this one element by element, in the same order, ends the Maybe
         * with its flag; a result listing the same permissions in another order does not match.
         */
        public Maybe<Boolean> requestPermissions(String[] permissions) {
            return resultSubject
                    .filter((Predicate<Pair<String[], Boolean>>) it -> Arrays.equals(it.getFirst(), permissions))
                    .map(PermissionGrantedMapper.INSTANCE)
                    .firstElement()
                    .doOnSubscribe((Consumer<Disposable>) it -> UtilsKt.postDelayed(100L, () -> {
                        doRequest(permissions);
                        return Unit.INSTANCE;
                    }));
        }

        private void processQueue() {
            // Starts at most one queued request, and only when no dialog is in flight.
            if (permissionQueue.size() > 0) {
                if (!isRequesting) {
                    String[] permissionQueueItem = permissionQueue.remove(0);
                    doRequest(permissionQueueItem);
                }
            }
        }

        private void doRequest(String[] permissions) {
            if (isRequesting) {
                // processQueue retries this request after the current dialog's result arrives.
                permissionQueue.add(permissions);
            } else {
                isRequesting = true;
                ArrayList<String> permissionsToCheck = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    // Collects the permissions that are already granted.
                    if (Companion.isPermissionGranted(activityRef.get(), permission)) {
                        permissionsToCheck.add(permission);
                    }
                }
                // Any permission already granted counts as success without asking again
                if (!permissionsToCheck.isEmpty()) {
                    isRequesting = false;
                    // The next queued request is started before this result is published.
                    processQueue();
                    resultSubject.onNext(new Pair<>(permissions, true));
                } else {
                    // A random code from 0 to 254. Results are matched by permission array, not by
                    // this code.
                    int permsRequestCode = random.nextInt(255);
                    // The answer comes back through the activity's onRequestPermissionsResult,
                    // which forwards it to onPermissionResult.
                    ActivityCompat.requestPermissions(activityRef.get(), permissions, permsRequestCode);
                }
            }
        }

        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

            // Android sends an empty grantResults when the request is interrupted. That case
            // publishes nothing, so the waiting Maybe stays pending, but the queue still moves on
            // below.
            if (grantResults != null && grantResults.length != 0) {
                ArrayList<String> permissionStates = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionStates.add(permissions[i]);
                    }
                }

                // Success means at least one permission was granted: with coarse granted and fine
                // denied, the flag is true.
                resultSubject.onNext(new Pair<>(permissions, !permissionStates.isEmpty()));
            }
            // This runs whether or not a result was published, so the queue never stalls on one
            // request.
            isRequesting = false;
            processQueue();
        }

        /**
         * Checks if a permission is granted
         */
        public static boolean hasPermission(Context context, String permission) {
            return Companion.isPermissionGranted(context, permission);
        }

        /**
         * Checks if any permission in an array is granted
         */
        public static boolean hasAnyPermission(Context context, String[] permissions) {
            return Companion.hasAnyPermission(context, permissions);
        }

        /**
         * Stateless helpers shared through the static Companion field.
         */
        public static final class PermissionCompanion {
            private PermissionCompanion() {
            }

            public String[] getLocationPermissions() {
                return locationPermissions;
            }

            /**
             * Checks if a permission is granted
             */
            public boolean isPermissionGranted(Context context, String permission) {
                return ContextCompat.checkSelfPermission(context,
                        permission) == PackageManager.PERMISSION_GRANTED;
            }

            /**
             * Checks if any permission in an array is granted
             */
            public boolean hasAnyPermission(Context context, String[] permissions) {
                // Stops at the first granted permission; an empty array gives false.
                for (int i = 0; i < permissions.length; i++) {
                    if (isPermissionGranted(context, permissions[i])) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Checks if we can currently access the location easily without needing the
     * user to change any tracking settings, or have to grant permission.
     */
    private boolean isLocationAvailable(Context context) {
        // Both checks must pass; if either fails, the location Maybe completes without a value.
        return isLocationModeOn(context) && hasLocationPermission(context);
    }

    /**
     * Attempt to get the last location. If we don't have permission or it's not available,
     * it simply returns null.
     */
    public Maybe<Location> getLastLocation(Context context) {
        // An RxJava 2 Maybe cannot carry null, so "null" here means the Maybe completes empty.
        return getLocation(context, false);
    }

    /**
     * Requests location permissions (NOT location) again asking the user if they want to grant
     * access again
     */
    public Maybe<Boolean> requestLocationPermissions(PermissionProvider activity) {
        return activity.getPermissionHelper().requestLocationPermissions();
    }

    /**
     * Requests permissions again asking the user if they want to grant
     * access again
     */
    public Maybe<Boolean> requestPermissions(PermissionProvider activity, String[] permissions) {
        return activity.getPermissionHelper().requestPermissions(permissions);
    }

    /**
     * Returns the base location request. Will return a null location if location
     * isn't currently on, or if permission isn't granted.
     */
    private Maybe<Location> getLocation(Context context, boolean useHighAccuracy) {
        // Runs on the subscribing thread and blocks it until the fused provider answers, so
        // subscribe off the main thread, where Tasks.await is not allowed. Errors are printed and
        // swallowed, and the resulting null completes the Maybe empty.
        return Maybe.fromCallable((Callable<Location>) () -> {
            Location location = null;
            try {
                if (isLocationAvailable(context)) {
                    // blockingGet returns null when the inner Maybe completes empty and rethrows
                    // its errors, which the catch below absorbs.
                    location = fetchFusedLocation(context, useHighAccuracy).blockingGet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return location;
        });
    }

    private boolean hasLocationPermission(Context context) {
        return PermissionHelper.Companion.hasAnyPermission(context,
                PermissionHelper.Companion.getLocationPermissions());
    }

    private boolean isLocationModeOn(Context context) {
        try {
            // Any mode other than off counts, including battery-saving or device-only modes; a
            // missing setting is treated as off.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) !=
                    Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * A fix older than 40 minutes is stale, and a high accuracy request also needs an accuracy
     * radius of at most 150 metres. For example, a 10 minute old fix with 200 m accuracy is fresh
     * for a normal request but stale for a high accuracy one.
     */
    private boolean isLocationFresh(Location location, boolean useHighAccuracy) {
        if (location == null) return false;

        long locationAge = System.currentTimeMillis() - location.getTime();
        if (locationAge > TimeUnit.MINUTES.toMillis(40)) return false;

        if (useHighAccuracy && location.getAccuracy() > 150) return false;

        return true;
    }

    @SuppressLint("MissingPermission")
    private Maybe<Location> fetchFusedLocation(Context context, boolean useHighAccuracy) {
        return Maybe.create((MaybeOnSubscribe<Location>) emitter -> {
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
            // Tasks.await blocks this thread until the last-known location task finishes; the
            // result may be null, which isLocationFresh rejects.
            Location location = Tasks.await(locationClient.getLastLocation());
            if (isLocationFresh(location, useHighAccuracy)) {
                emitter.onSuccess(location);
            } else {
                // A dedicated looper thread receives the callbacks, since the subscribing thread
                // is parked in blockingGet.
                LooperHandler looperHandler = new LooperHandler("Location_Handler",
                        Process.THREAD_PRIORITY_BACKGROUND);
                // Asks for one update only, with a 10 s interval and a 500 ms fastest interval.
                // Without high accuracy the request keeps its default priority.
                LocationRequest request = new LocationRequest()
                        .setNumUpdates(1)
                        .setInterval(10000L)
                        .setFastestInterval(500L);
                if (useHighAccuracy) {
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                }
                LocationCallback callback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        super.onLocationResult(result);
                        // Updates are removed before emitting, so no second result reaches a
                        // finished emitter.
                        locationClient.removeLocationUpdates(this);
                        if (result != null) {
                            emitter.onSuccess(result.getLastLocation());
                        } else {
                            // This error is rethrown by blockingGet and absorbed in getLocation.
                            emitter.onError(new Exception("Location is null"));
                        }
                        // Quitting the looper ends the HandlerThread, so a fetch that gets its
                        // result leaves no thread behind.
                        looperHandler.quitLooper();
                    }

                    @Override
                    public void onLocationAvailability(LocationAvailability availability) {
                        super.onLocationAvailability(availability);
                        // Only an unavailable report ends the request with an error; when location
                        // is reported available, the update is still awaited.
                        if (!availability.isLocationAvailable()) {
                            locationClient.removeLocationUpdates(this);
                            emitter.onError(new Exception("Location is not available"));
                            looperHandler.quitLooper();
                        }
                    }
                };
                locationClient.requestLocationUpdates(request, callback, looperHandler.getLooper());
                // A subscriber that leaves before any callback also ends the updates and the thread.
                emitter.setCancellable(() -> {
                    locationClient.removeLocationUpdates(callback);
                    looperHandler.quitLooper();
                });
            }
        });
    }

    /**
     * A Handler bound to a fresh background HandlerThread, which lives until quitLooper.
     */
    public static final class LooperHandler extends Handler {
        public static final LooperCompanion Companion = new LooperCompanion();

        public LooperHandler(String handlerName, int priority) {
            // The looper must exist before the Handler constructor runs, so a static companion
            // method starts the thread and waits before super is called.
            super(Companion.startLooperThread(handlerName, priority));
        }

        public void quitLooper() {
            // Looper.quit drops any messages still pending and lets the thread's loop return.
            getLooper().quit();
        }

        public static final class LooperCompanion {
            private LooperCompanion() {
            }

            // Blocks until the new thread's looper is ready
            private Looper startLooperThread(String handlerName, int priority) {
                // The semaphore starts with no permits, so the acquire below waits until
                // onLooperPrepared, running on the new thread, releases one.
                Semaphore startSignal = new Semaphore(0);
                HandlerThread handlerThread = new HandlerThread(handlerName, priority) {
                    @Override
                    protected void onLooperPrepared() {
                        startSignal.release();
                    }
                };
                handlerThread.start();
                // An interrupt while waiting does not cut the wait short.
                startSignal.acquireUninterruptibly();
                return handlerThread.getLooper();
            }
        }
    }
}
