/*
 * Drives the app's DashClock extension service the way the host would. It finds the service
 * through the package manager and installs a host package signed with the key the library holds.
 * Calls are made to look as if they come from that host, then the service is bound and collects
 * what it publishes. update asks for a refresh and waits for exactly one published ExtensionData.
 * The test compares its status, expanded title and body as events are added.
 */
package com.solvino.hurry.dashclock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.utils.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static com.google.android.apps.dashclock.api.DashClockExtension.ACTION_EXTENSION;
import static com.solvino.hurry.background.Events.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DashClockExtensionTest {
    private static final String HOST = "net.nurik.roman.dashclock";
    /**
     * This uid is tied to HOST through setPackagesForUid, so a binder call from it resolves to
     * that package.
     */
    private static final int HOST_UID = 10_777;
    /**
     * Filled by the host stub's publishUpdate, and cleared at the start of each update so only
     * that refresh's output is seen.
     */
    private final List<ExtensionData> published = new ArrayList<>();
    private BaseEventDao dao;

    @Before
    public void setUp() throws Exception {
        dao = freshStore();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The host's part: DashClock, signed with its own key, finds the extension, binds it and starts it. */
    private IExtension bind() throws Exception {
        PackageManager packages = app().getPackageManager();
        // The lookup is limited to this app's package and asks for metadata; exactly one service
        // must answer, with protocolVersion 2 in its metadata.
        List<ResolveInfo> found = packages.queryIntentServices(new Intent(ACTION_EXTENSION).setPackage(app().getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).serviceInfo.metaData.getInt("protocolVersion"));

        // The library's private DASHCLOCK_SIGNATURE is read by reflection, so the installed host
        // package carries the very signature the library holds.
        Field key = com.google.android.apps.dashclock.api.DashClockExtension.class.getDeclaredField("DASHCLOCK_SIGNATURE");
        key.setAccessible(true);
        PackageInfo host = new PackageInfo();
        host.packageName = HOST;
        host.signatures = new Signature[]{(Signature) key.get(null)};
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = HOST;
        host.applicationInfo.uid = HOST_UID;
        shadowOf(packages).installPackage(host);
        shadowOf(packages).setPackagesForUid(HOST_UID, HOST);
        // From here on Binder.getCallingUid reports HOST_UID, so the extension sees HOST as its
        // caller.
        ShadowBinder.setCallingUid(HOST_UID);

        Intent intent = new Intent(ACTION_EXTENSION).setClassName(app(), found.get(0).serviceInfo.name);
        DashClockExtension service = Robolectric.buildService(DashClockExtension.class, intent).create().get();
        // onBind returns the extension's binder, and asInterface wraps it so the calls below run
        // in this process.
        IExtension extension = IExtension.Stub.asInterface(service.onBind(intent));
        // Only publishUpdate records anything; the other host callbacks are no-ops.
        extension.onInitialize(new IExtensionHost.Stub() {
            @Override public void publishUpdate(ExtensionData data) {
                published.add(data);
            }

            @Override public void addWatchContentUris(String[] uris) {
            }

            @Override public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
            }

            @Override public void removeAllWatchContentUris() {
            }
        }, false);
        return extension;
    }

    private ExtensionData update(IExtension extension) throws Exception {
        published.clear();
        extension.onUpdate(com.google.android.apps.dashclock.api.DashClockExtension.UPDATE_REASON_CONTENT_CHANGED);
        // Polls at most 500 times, with a 10 ms sleep each time (about 5 seconds in all), idling
        // the main looper between tries. It stops as soon as one update has been published; the
        // sleeps give work off the main looper time to finish.
        for (int i = 0; i < 500 && published.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, published.size());
        ExtensionData data = published.get(0);
        assertTrue(data.visible());
        // The click intent must open EventsActivity and must resolve to an activity.
        assertEquals(EventsActivity.class.getName(), data.clickIntent().getComponent().getClassName());
        assertNotNull(app().getPackageManager().resolveActivity(data.clickIntent(), 0));
        return data;
    }

    private static String[] texts(ExtensionData data) {
        return new String[]{data.status(), data.expandedTitle(), data.expandedBody()};
    }

    @Test
    public void publishesTheUpcomingEvents() throws Exception {
        IExtension extension = bind();

        // With an empty store the status is "0", the title is "No upcoming events" and the body is
        // empty.
        assertEquals(String.join("|", "0", "No upcoming events", ""), String.join("|", texts(update(extension))));

        add(dao, "party", "Party", noon(5), NotificationType.ALL);
        add(dao, "gone", "Gone", noon(-3), NotificationType.ALL);
        // Gone, three days past, is left out, so status and title both show Party's 5 days and the
        // body names only Party.
        assertEquals(String.join("|", "5 days", "5 days", "Only 5 days left until Party"),
                String.join("|", texts(update(extension))));

        add(dao, "trip", "Trip", noon(1), NotificationType.NONE);
        add(dao, "concert", "Concert", noon(12), NotificationType.SOME);
        // With three future events, the status shows the nearest (Trip, "1 day") and the title
        // counts them. The body has one line per event in time order, each ending in a newline.
        // Trip is listed although its type is NONE.
        assertEquals(String.join("|", "1 day", "3 events", "Trip is tomorrow\nParty is in 5 days\nConcert is in 12 days\n"),
                String.join("|", texts(update(extension))));
    }
}
