/*
 * Covers the place picker and the import from the device calendar, both reached from the add
 * screen. DeviceCalendar is a content provider registered under the calendar authority that serves
 * rows kept in memory and counts its queries. DeviceGeocoder is a Robolectric shadow that answers
 * name lookups from a map and reports to the listener at once. Both fakes keep static state, which
 * setUp clears before every test. Results flow back the way the system hands them over: the picker
 * or calendar activity is built from the intent the add screen started, and its result is handed
 * back through AddScreen.result.
 */
package com.solvino.hurry.ui.add;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.count.dowsan.R;
import com.solvino.hurry.background.Events;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.calendar.CalendarActivity;
import com.solvino.hurry.ui.calendar.CalendarFragment;
import com.solvino.hurry.utils.TestApp;
import com.solvino.placepicker.PlacePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static com.solvino.hurry.ui.add.AddScreen.idle;
import static com.solvino.hurry.ui.add.AddScreen.idleFor;
import static com.solvino.hurry.ui.add.AddScreen.inDays;
import static com.solvino.hurry.ui.add.AddScreen.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = PlaceAndCalendarTest.DeviceGeocoder.class)
public class PlaceAndCalendarTest {
    private BaseEventDao dao;

    /** The device's calendar provider: a table of events, and how often it was read. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static so that the tests fill rows directly; each row maps calendar column names to
         * values.
         */
        static final List<Map<String, Object>> rows = new ArrayList<>();
        /**
         * Counts query calls; the permission test expects it to stay at 0.
         */
        static int reads;

        /**
         * Every row gets the same display colour and is not all-day; only the title, start,
         * location and repeat rule vary.
         */
        static void add(String title, long start, String location, String rule) {
            Map<String, Object> row = new HashMap<>();
            row.put(CalendarContract.Events.TITLE, title);
            row.put(CalendarContract.Events.DTSTART, start);
            row.put(CalendarContract.Events.EVENT_LOCATION, location);
            row.put(CalendarContract.Events.DISPLAY_COLOR, Color.rgb(200, 60, 60));
            row.put(CalendarContract.Events.RRULE, rule);
            row.put(CalendarContract.Events.ALL_DAY, 0);
            rows.add(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Counted before any rows are built, so every query counts, even one that returns no
            // rows.
            reads++;
            // The cursor has exactly the requested columns in the requested order. Selection,
            // arguments and sort order are ignored, so every row comes back in insertion order. A
            // column a row lacks reads as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider's other operations are stubbed; only query is used.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Before
    public void setUp() throws Exception {
        dao = Events.freshStore();
        // The rows, the read count and the known places are static and outlive a test, so they are
        // reset here.
        DeviceCalendar.rows.clear();
        DeviceCalendar.reads = 0;
        DeviceGeocoder.places.clear();
        // Registering under CalendarContract.AUTHORITY routes the app's calendar queries to
        // DeviceCalendar.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The device's geocoding service: the places it knows by name. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Places are looked up by the exact query text.
         */
        static final Map<String, Address> places = new HashMap<>();

        static void knows(String name, double latitude, double longitude) {
            // Only latitude and longitude are filled in; the locale is fixed to US.
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            places.put(name, address);
        }

        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            Address found = places.get(name);
            // The listener is called synchronously, with one address for a known name or an empty
            // list otherwise.
            listener.onGeocode(found == null ? Collections.<Address>emptyList() : Collections.singletonList(found));
        }
    }

    private static PlacePickerActivity openPicker(AddScreen screen, ShadowActivity.IntentForResult started) {
        // Checks that the add screen started the picker class itself before building that
        // activity.
        assertEquals(PlacePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the intent that was started, so the picker sees the same extras the add
        // screen sent.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, started.intent).setup().get();
        idle();
        return picker;
    }

    private static void locationOff() {
        // Turns the device location mode off, so the picker has no device position to start from.
        Settings.Secure.putInt(Events.app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    @Test
    public void thePickerStartsWhereTheDeviceIs() throws Exception {
        shadowOf(Events.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) Events.app().getSystemService(Context.LOCATION_SERVICE);
        // The last known network fix is timestamped now and placed at 52.3731, 4.8922.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.3731);
        here.setLongitude(4.8922);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Sends io work to a new thread, so the location lookup runs off the main thread; tearDown
        // removes this hook.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.newThread()); // off the main thread, as on a device
        AddScreen screen = AddScreen.openNew();
        screen.click(R.id.whereLink);
        // Advances 200 ms so that a delayed start of the picker has run before it is read.
        idleFor(200);
        ShadowActivity.IntentForResult started = screen.started();
        PlacePickerActivity picker = openPicker(screen, started);

        View pick = picker.findViewById(R.id.pickButton);
        // Polls for at most 500 times 10 ms, about five seconds, idling each time so that results
        // posted back from the background thread reach the picker.
        for (int i = 0; i < 500 && !pick.isEnabled(); i++) {
            Thread.sleep(10);
            idle();
        }
        pick.performClick();
        // The picked position is returned as double extras; the default of 0 is never near the
        // expected values, so a missing extra fails.
        assertEquals(52.3731, shadowOf(picker).getResultIntent().getDoubleExtra(PlacePickerActivity.LATITUDE, 0), 1e-9);
        assertEquals(4.8922, shadowOf(picker).getResultIntent().getDoubleExtra(PlacePickerActivity.LONGITUDE, 0), 1e-9);
    }

    private static void search(PlacePickerActivity picker, String query) {
        ((EditText) picker.findViewById(R.id.searchText)).setText(query);
        // Advances 600 ms after the text changes, so that delayed work the change schedules, such
        // as the geocoder lookup, has run.
        idleFor(600);
    }

    @Test
    public void aPlaceChosenOnThePickerLandsAsTheEventsCoordinates() {
        shadowOf(Events.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationOff();
        AddScreen screen = AddScreen.openNew();
        screen.type("Paris trip");
        screen.pickTime(inDays(40));
        screen.click(R.id.whereLink);
        idleFor(200);
        ShadowActivity.IntentForResult started = screen.started();
        PlacePickerActivity picker = openPicker(screen, started);

        // The place becomes known only after the picker opened, so the lookup must happen when the
        // search runs.
        DeviceGeocoder.knows("Eiffel Tower", 48.8584, 2.2945);
        search(picker, "Eiffel Tower");
        picker.findViewById(R.id.pickButton).performClick();
        // The picker's own result code and intent are handed back to the add screen.
        screen.result(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Once a place is set, the where link shows the edit text.
        assertEquals(Events.app().getString(R.string.edit), screen.text(R.id.whereLink));
        screen.click(R.id.saveButton);

        Event saved = listed(dao).get(0);
        assertEquals(48.8584, saved.getLatitude(), 1e-9);
        assertEquals(2.2945, saved.getLongitude(), 1e-9);
    }

    @Test
    public void aLongPressOnTheMapPicksThePlaceUnderIt() {
        shadowOf(Events.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationOff();
        AddScreen screen = AddScreen.openNew();
        screen.click(R.id.whereLink);
        idleFor(200);
        PlacePickerActivity picker = openPicker(screen, screen.started());
        View map = picker.findViewById(R.id.map);
        // Before any place is chosen, the pick button stays disabled.
        assertFalse(picker.findViewById(R.id.pickButton).isEnabled());

        // A quarter of the width east of the start (0, 0) at zoom 2, where the width spans 90 degrees.
        float x = map.getWidth() * 0.75f, y = map.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press is held for 1000 ms of looper time, so the long-press timeout elapses before
        // the finger lifts at the same point.
        idleFor(1000);
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        picker.findViewById(R.id.pickButton).performClick();
        // The default here is 1 rather than 0, so a missing latitude extra fails against the
        // expected 0.
        assertEquals(0, shadowOf(picker).getResultIntent().getDoubleExtra(PlacePickerActivity.LATITUDE, 1), 1e-9);
        assertEquals(22.5, shadowOf(picker).getResultIntent().getDoubleExtra(PlacePickerActivity.LONGITUDE, 0), 1e-9);
    }

    @Test
    public void aSearchThatFindsNothingShowsTheErrorTextAndOffersNoPlace() {
        shadowOf(Events.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationOff();
        AddScreen screen = AddScreen.openNew();
        screen.click(R.id.whereLink);
        idleFor(200);
        PlacePickerActivity picker = openPicker(screen, screen.started());

        // The geocoder does not know this name, so the picker receives an empty list.
        search(picker, "Atlantis");
        assertEquals(Events.app().getString(R.string.couldnt_find_that), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.findViewById(R.id.pickButton).isEnabled());
    }

    private static List<TextView> rowTitles(CalendarActivity calendar) {
        RecyclerView list = calendar.findViewById(R.id.recyclerView);
        List<TextView> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that contain a subtitle view contribute their title view; other children
            // of the list are skipped. Only children currently laid out are visited.
            View title = list.getChildAt(i).findViewById(R.id.subtitle) != null ? list.getChildAt(i).findViewById(R.id.title) : null;
            if (title != null) titles.add((TextView) title);
        }
        return titles;
    }

    @Test
    public void theCalendarListsTheDevicesEntriesWithRepeatsExpandedAndATappedRowFillsTheAddScreen() {
        long week = TimeUnit.DAYS.toMillis(7);
        long yoga = inDays(3).getTimeInMillis();
        long concert = inDays(4).getTimeInMillis();
        // A weekly rule with COUNT=3 gives the starts yoga, yoga + 7 days and yoga + 14 days, all
        // from one row.
        DeviceCalendar.add("Yoga", yoga, "", "FREQ=WEEKLY;COUNT=3");
        DeviceCalendar.add("Concert", concert, "Royal Albert Hall", null);
        shadowOf(Events.app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The concert's location text is known to the geocoder, so importing it can produce
        // coordinates.
        DeviceGeocoder.knows("Royal Albert Hall", 51.5009, -0.1774);

        AddScreen screen = AddScreen.openNew();
        screen.menu(R.id.calendar);
        idleFor(200);
        ShadowActivity.IntentForResult started = screen.started();
        assertEquals(CalendarActivity.class.getName(), started.intent.getComponent().getClassName());
        // The calendar is started with the fragment's request code, which the add screen matches
        // when the result comes back.
        assertEquals(CalendarFragment.REQUEST_CODE, started.requestCode);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started.intent).setup().get();
        idle();

        List<CalendarFragment.CalendarEntry> entries = ((CalendarFragment) calendar.getCurrentFragment()).getAdapter().getEvents();
        List<Long> times = new ArrayList<>();
        for (CalendarFragment.CalendarEntry entry : entries) times.add(entry.getTime());
        List<Long> expected = new ArrayList<>(java.util.Arrays.asList(yoga, yoga + week, yoga + 2 * week, concert));
        // Worked order: the starts are yoga at day 3, concert at day 4, then yoga at days 10 and
        // 17. Sorting the expected list gives that order, which the adapter must match.
        Collections.sort(expected);
        assertEquals(expected, times);

        TextView concertRow = null;
        for (TextView title : rowTitles(calendar)) if (title.getText().toString().equals("Concert")) concertRow = title;
        ((View) concertRow.getParent()).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        screen.result(started, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());

        assertEquals("Concert", screen.text(R.id.name));
        assertEquals(Events.app().getString(R.string.edit), screen.text(R.id.whereLink));
        screen.click(R.id.saveButton);
        Event saved = listed(dao).get(0);
        assertEquals("Concert", saved.getName());
        assertEquals(concert, saved.getTime());
        // The latitude comes from looking up the entry's location text, Royal Albert Hall, in the
        // geocoder.
        assertEquals(51.5009, saved.getLatitude(), 1e-9);
    }

    @Test
    public void theCalendarScreenTurnedKeepsOneListWhoseRowsStillAnswer() {
        DeviceCalendar.add("Concert", inDays(4).getTimeInMillis(), "", null);
        shadowOf(Events.app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        idle();

        // Recreating the activity stands in for turning the device; afterwards exactly one
        // fragment must remain, and its rows must still set a result when tapped.
        controller.recreate();
        idle();
        CalendarActivity calendar = controller.get();
        assertEquals(1, calendar.getSupportFragmentManager().getFragments().size());
        ((View) rowTitles(calendar).get(0).getParent()).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
    }

    @Test
    public void withoutThePermissionTheCalendarIsNotRead() {
        DeviceCalendar.add("Yoga", inDays(3).getTimeInMillis(), "", null);
        AddScreen screen = AddScreen.openNew();
        screen.menu(R.id.calendar);
        idleFor(200);
        // Without READ_CALENDAR, the menu item asks for permission, which Robolectric records as a
        // started request activity; this call also consumes that entry.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.started().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, asked.requestedPermissions[0]);

        // The request is answered as denied, using the same request code and permissions.
        screen.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        // After the denial, no calendar screen is started and the provider is never queried.
        assertNull(screen.started());
        assertEquals(0, DeviceCalendar.reads);
    }
}
