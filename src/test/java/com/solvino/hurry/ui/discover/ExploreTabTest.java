/*
 * Robolectric tests that start the launcher activity, switch to its second tab and check the
 * discovery list built from three sources: an in-process events server, a calendar content
 * provider registered under the calendar authority, and a last known network location. The server
 * is shared by the whole class. Each setUp points the three service URL properties at it, opens a
 * fresh event store and installs the provider and the position, then clears the server's recorded
 * requests. Helpers read card and permission titles from the RecyclerView's view holders by holder
 * type, after forcing a very tall layout. The main looper only advances when idle is called, so
 * polling loops also sleep to let off-main-thread work finish.
 */
package com.solvino.hurry.ui.discover;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.hurry.background.Events;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.discover.explore.DiscoverAdapter;
import com.solvino.hurry.ui.discover.explore.DiscoverFragment;
import com.solvino.hurry.ui.discover.list.DiscoverListActivity;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.utils.Prefs;
import com.solvino.hurry.utils.TestApp;
import com.solvino.hurry.utils.api.EventbriteApi;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import stubs.servers.EventsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Explore tab of the main screen, fed by the event services' stand-in (served in-process), the
 * device calendar and a position given to the LocationManager (central London).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h4000dp")
public class ExploreTabTest {
    /**
     * Both location permissions travel together: tests grant this whole array, and the
     * permission-result call passes one grant result per entry, so that array's length must match.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Title of the future row the Calendar provider returns; several expected lists include it.
     */
    private static final String DENTIST = "Dentist appointment";
    /**
     * Static because one server serves every test in the class; startServer sets it and stopServer
     * stops it.
     */
    private static EventsServer server;
    /**
     * Replaced in every setUp; the details test reads it back to find the event that was added.
     */
    private BaseEventDao dao;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick any free port; url() later gives its address.
        server = EventsServer.start(0, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the URL properties keeps them from reaching test classes that run later in the
        // same JVM.
        for (String service : new String[]{"ticketmaster", "eventbrite", "feed"}) System.clearProperty("hurry." + service + ".url");
    }

    @Before
    public void setUp() throws Exception {
        // Re-set before each test because aServiceThatFailsOnlyLosesItsOwnEvents overrides one of
        // them; this restores it for the next test.
        for (String service : new String[]{"ticketmaster", "eventbrite", "feed"}) System.setProperty("hurry." + service + ".url", server.url());
        // A new store per test, so countdowns saved by one test (such as the added concert date)
        // cannot show up in another.
        dao = Events.freshStore();
        // The discover stream reads the position with a blocking call that refuses the main thread.
        RxJavaPlugins.reset();
        // Calendar queries made for the calendar authority are answered by the inner Calendar
        // class below.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5081);
        here.setLongitude(-0.1281);
        here.setTime(System.currentTimeMillis());
        // Only the network provider is enabled and given a fix, so any position the app reads is
        // this one.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Calendar access is granted in every test, but location is not; tests that expect nearby
        // results grant LOCATION themselves, and the permission-row tests depend on it being
        // missing.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // A returning user: no welcome screen, no unlock prompt.
        Prefs.INSTANCE.setFlag(app(), Prefs.INSTANCE.getShownWelcome(), true);
        Prefs.INSTANCE.setFlag(app(), Prefs.INSTANCE.getHasShownUnlock(), true);
        // One countdown of their own already (an empty list keeps its add button pulsing forever).
        Events.add(dao, "own0001", "Holiday", System.currentTimeMillis() + Duration.ofDays(20).toMillis(), NotificationType.SOME);
        // The server outlives each test, so without this, requests() would still hold calls made
        // by earlier tests.
        server.clearRequests();
    }

    @After
    public void tearDown() {
        // Drops any scheduler hooks, so the next test starts from RxJava's defaults.
        RxJavaPlugins.reset();
    }

    @Test
    public void exploreListsTheGroupedEventsOfEverySourceNearby() throws Exception {
        shadowOf(app()).grantPermissions(LOCATION);
        DiscoverFragment explore = openExplore();

        // Both sides are sorted before comparing, because only the set of six titles is checked,
        // not their order.
        assertEquals(sorted(Arrays.asList("Coldplay: Music of the Spheres", "Winter Wonderland", "Arctic Monkeys Live",
                "Big Birthday Bash at the Science Museum", "London Marathon", DENTIST)), sorted(cards(explore)));
        // Two concert dates and a fair that both the feed and Eventbrite list each make one card.
        assertEquals("2 events near you", description(explore, "Coldplay: Music of the Spheres"));
        assertEquals("2 events near you", description(explore, "Winter Wonderland"));
        // Past events and those in Manchester and Edinburgh are not offered, and no permission row shows.
        assertEquals(0, permissionRows(explore).size());
    }

    @Test
    public void aFilterChipNarrowsTheList() throws Exception {
        shadowOf(app()).grantPermissions(LOCATION);
        DiscoverFragment explore = openExplore();

        // Each click idles 500 ms afterwards, so the list has been rebuilt before cards() reads
        // it.
        click(explore.getView().findViewById(com.count.dowsan.R.id.filterBirthday));
        assertEquals(Arrays.asList("Big Birthday Bash at the Science Museum"), cards(explore));
        click(explore.getView().findViewById(com.count.dowsan.R.id.filterCalendar));
        assertEquals(Arrays.asList(DENTIST), cards(explore));
        click(explore.getView().findViewById(com.count.dowsan.R.id.filterAll));
        // Choosing All again brings back the same six cards as the unfiltered list.
        assertEquals(6, cards(explore).size());
    }

    @Test
    public void anEventWithABannedWordIsDropped() throws Exception {
        shadowOf(app()).grantPermissions(LOCATION);
        // Eventbrite does offer a networking breakfast nearby...
        List<String> offered = new ArrayList<>();
        // A direct blocking fetch near the faked position shows the service really returns this
        // event, so its absence further down comes from filtering and not from the data.
        for (com.solvino.hurry.model.annotation.Discoverer.Event2 event : EventbriteApi.INSTANCE.fetchEvents(51.51, -0.13).blockingGet()) {
            offered.add(event.getName());
        }
        assertTrue(offered.contains("Startup Networking Breakfast"));

        // ...but "networking" (and the feed's "workshop") is one of the filter words.
        List<String> shown = cards(openExplore());
        assertFalse(shown.contains("Startup Networking Breakfast"));
        assertFalse(shown.contains("Python Workshop for Beginners"));
        assertTrue(shown.contains("Big Birthday Bash at the Science Museum"));
    }

    @Test
    public void detailsListTheGroupAndAddStoresAnEventTheCountdownListShows() throws Exception {
        shadowOf(app()).grantPermissions(LOCATION);
        DiscoverFragment explore = openExplore();
        // Tapping a card's container starts the details screen. Robolectric only records that
        // intent, so the test builds the activity from it by hand.
        click(card(explore, "Coldplay: Music of the Spheres").container);
        Intent started = shadowOf(explore.getActivity()).getNextStartedActivity();
        assertEquals(DiscoverListActivity.class.getName(), started.getComponent().getClassName());

        // The recorded intent is reused so the details screen gets whatever extras the card put in
        // it.
        DiscoverListActivity details = Robolectric.buildActivity(DiscoverListActivity.class, started).setup().get();
        idle(1000);
        RecyclerView rows = details.findViewById(com.count.dowsan.R.id.recyclerView);
        // Two rows, matching the card's "2 events near you" text.
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("Coldplay: Music of the Spheres", text(first, com.count.dowsan.R.id.title));
        assertEquals("London", text(first, com.count.dowsan.R.id.location));
        assertEquals("Get tickets", text(first, com.count.dowsan.R.id.websiteButton));

        // The second date is added to my countdowns, and the screen closes.
        click(rows.getChildAt(1).findViewById(com.count.dowsan.R.id.addButton));
        assertTrue(details.isFinishing());
        Event saved = null;
        // getEventsAfter(0) also returns the Holiday countdown from setUp, so the loop matches on
        // name. If several match, the last one is kept.
        for (Event event : dao.getEventsAfter(0).blockingGet()) if (event.getName().equals("Coldplay: Music of the Spheres")) saved = event;
        assertNotNull(saved);
        // Only the second date has this start time, so this proves the row at index 1 was the one
        // saved.
        assertEquals(Instant.parse("2032-06-13T19:00:00Z").toEpochMilli(), saved.getTime());

        // A second main activity reads the same store, which shows the new countdown reaches the
        // countdown list; texts() searches every TextView in the window.
        EventsActivity main = launchMain();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Coldplay: Music of the Spheres"));
    }

    @Test
    public void withoutTheLocationPermissionItsRowShowsAndNoPositionIsRead() throws Exception {
        // LOCATION is not granted here, so the permission row should take the place of the nearby
        // searches.
        DiscoverFragment explore = openExplore();

        assertEquals(Arrays.asList("Discover events near you"), permissionRows(explore));
        // Only the feed was asked: the two searches need a position.
        assertFalse(server.requests().isEmpty());
        for (String path : server.requests()) assertEquals("/events.json", path);
        // Only the feed's two London events and the future calendar appointment remain.
        assertEquals(sorted(Arrays.asList("London Marathon", "Winter Wonderland", DENTIST)), sorted(cards(explore)));
    }

    @Test
    public void grantingThePermissionFromItsRowLoadsTheEventsNearby() throws Exception {
        DiscoverFragment explore = openExplore();
        click(permissionRow(explore));
        idle(200);

        // The app asked through its own permission helper; the user allows it.
        AppCompatActivity activity = (AppCompatActivity) explore.getActivity();
        // Robolectric records the last permission request; both location permissions must be in
        // it.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(LOCATION)));
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The grant is recorded on the application before the result is delivered, so later
        // permission checks see it.
        shadowOf(app()).grantPermissions(LOCATION);
        // The grant results follow the order of LOCATION.
        activity.onRequestPermissionsResult(code, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // waitForCards returns quietly on timeout, so the assertions that follow are what catch a
        // load that never finished.
        waitForCards(explore, 6);

        assertEquals(0, permissionRows(explore).size());
        assertTrue(cards(explore).contains("Coldplay: Music of the Spheres"));
    }

    @Test
    public void aServiceThatFailsOnlyLosesItsOwnEvents() throws Exception {
        shadowOf(app()).grantPermissions(LOCATION);
        // Only this one service's URL changes, so the other sources should be unaffected. setUp
        // restores it before the next test.
        System.setProperty("hurry.eventbrite.url", server.url() + "/gone");
        List<String> shown = sorted(cards(openExplore()));
        // Five titles: the full list from the first test without the birthday event.
        assertEquals(sorted(Arrays.asList("Arctic Monkeys Live", "Coldplay: Music of the Spheres", "London Marathon", "Winter Wonderland", DENTIST)), shown);
    }

    // ----- the main screen and the Explore tab -----

    private EventsActivity launchMain() {
        // The launcher intent is resolved through the package manager, so the manifest's launcher
        // entry must name EventsActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String name = app().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        assertEquals(EventsActivity.class.getName(), name);
        launcher.setClassName(app(), name);
        // setup() runs create, start and resume; the 6000 ms idle then runs the startup work
        // queued on the main looper.
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, launcher).setup().get();
        idle(6000);
        return activity;
    }

    /** Starts the app and taps the Explore tab; returns once its list is shown. */
    private DiscoverFragment openExplore() throws Exception {
        EventsActivity main = launchMain();
        TabLayout tabs = main.findViewById(com.count.dowsan.R.id.tabLayout);
        // Index 1 is the second tab. A missing tab fails at the assertion below instead of with a
        // NullPointerException.
        TabLayout.Tab explore = tabs.getTabAt(1);
        assertNotNull(explore);
        explore.select();
        idle(1000);
        DiscoverFragment fragment = null;
        // If more than one fragment matches, the last DiscoverFragment the manager lists is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DiscoverFragment) fragment = (DiscoverFragment) f;
        assertNotNull(fragment);
        RecyclerView list = fragment.recyclerView;
        // The list only becomes visible after background work has finished. Sleeping gives that
        // work real time, and idling runs whatever it posts back. The loop gives up after 20
        // seconds.
        long deadline = System.currentTimeMillis() + 20_000;
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(50);
        }
        // Fails here if the 20-second deadline passed before the list became visible.
        assertEquals(View.VISIBLE, list.getVisibility());
        // Extra idle so the adapter has bound its rows before the caller reads them.
        idle(1000);
        return fragment;
    }

    private void waitForCards(DiscoverFragment explore, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (cards(explore).size() != count && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(100);
        }
    }

    /**
     * Collects card titles in layout order, skipping permission rows and any other holder types.
     */
    private static List<String> cards(DiscoverFragment explore) {
        List<String> titles = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : holders(explore)) {
            if (holder instanceof DiscoverAdapter.Discover_Event_ViewHolder) {
                titles.add(((DiscoverAdapter.Discover_Event_ViewHolder) holder).title.getText().toString());
            }
        }
        return titles;
    }

    private static List<String> permissionRows(DiscoverFragment explore) {
        List<String> titles = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : holders(explore)) {
            if (holder instanceof DiscoverAdapter.Permission_ViewHolder) {
                titles.add(((DiscoverAdapter.Permission_ViewHolder) holder).title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns the container of the first permission row, which is the view whose click is
     * simulated. Throws AssertionError when no such row exists.
     */
    private static View permissionRow(DiscoverFragment explore) {
        for (RecyclerView.ViewHolder holder : holders(explore)) {
            if (holder instanceof DiscoverAdapter.Permission_ViewHolder) return ((DiscoverAdapter.Permission_ViewHolder) holder).container;
        }
        throw new AssertionError("no permission row");
    }

    private static DiscoverAdapter.Discover_Event_ViewHolder card(DiscoverFragment explore, String title) {
        for (RecyclerView.ViewHolder holder : holders(explore)) {
            if (holder instanceof DiscoverAdapter.Discover_Event_ViewHolder
                    && ((DiscoverAdapter.Discover_Event_ViewHolder) holder).title.getText().toString().equals(title)) {
                return (DiscoverAdapter.Discover_Event_ViewHolder) holder;
            }
        }
        // The failure message includes the titles that are present, to make a mismatch easy to
        // see.
        throw new AssertionError("no card " + title + " in " + cards(explore));
    }

    private static String description(DiscoverFragment explore, String title) {
        return card(explore, title).description.getText().toString();
    }

    /**
     * Measuring and laying out the list at an exact 1080 × 20000 px makes RecyclerView create a
     * child for every item that fits. Only laid-out children have holders, so rows past 20000 px
     * would be missed.
     */
    private static List<RecyclerView.ViewHolder> holders(DiscoverFragment explore) {
        RecyclerView list = explore.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) holders.add(list.getChildViewHolder(list.getChildAt(i)));
        return holders;
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        // A null comparator sorts by natural String order. The copy leaves the caller's list
        // untouched.
        copy.sort(null);
        return copy;
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so clicking a view with no
        // handler fails here.
        assertTrue(view.performClick());
        idle(500);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk that collects the text of every TextView under the given view.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Application app() {
        return Events.app();
    }

    /** The device calendar: one appointment next month and one last year. */
    public static final class Calendar extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor is built on whatever columns the caller asked for, and selection and sort
            // are ignored. So the app must drop the year-old row itself; the first test expects it
            // to be absent.
            MatrixCursor cursor = new MatrixCursor(projection);
            long day = Duration.ofDays(1).toMillis();
            add(cursor, projection, System.currentTimeMillis() - 365 * day, "Passport renewal");
            add(cursor, projection, System.currentTimeMillis() + 30 * day, DENTIST);
            return cursor;
        }

        /**
         * Fills each requested column the app might read; any other column is left null.
         */
        private static void add(MatrixCursor cursor, String[] projection, long start, String title) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case CalendarContract.Events.DTSTART: row[i] = start; break;
                    case CalendarContract.Events.TITLE: row[i] = title; break;
                    case CalendarContract.Events.EVENT_LOCATION: row[i] = "High Street"; break;
                    case CalendarContract.Events.DISPLAY_COLOR: row[i] = 0xFF3F51B5; break;
                    // 0 marks the appointment as a timed event, not an all-day one.
                    case CalendarContract.Events.ALL_DAY: row[i] = 0; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only provider: writes change nothing and report nothing inserted, deleted or
            // updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
