/*
 * Exercises the GIF picker screen against an HTTP server that runs in-process, started once for
 * the whole class. Each test points the app at that server through the hurry.giphy.url system
 * property and starts from the store that Events.freshStore returns. A test creates an event,
 * opens PhotoActivity for it, advances the main looper so the first search runs, then checks
 * results through the presenter's selection: listed() recovers the grid order by tapping every
 * tile and reversing the picks. One test goes through the add screen's date, time and save steps
 * and then polls the DAO until the picked GIFs are stored.
 */
package com.solvino.hurry.ui.photo;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.count.dowsan.R;

import com.solvino.hurry.background.Events;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;
import com.solvino.hurry.model.entity.EventType;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.add.AddActivity;
import com.solvino.hurry.utils.TestApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import stubs.servers.GiphyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GIF search and pick (PhotoActivity) against the GIPHY stand-in served in-process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GifSearchTest {
    private static GiphyServer server;
    private BaseEventDao dao;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; server.url() then gives the address the tests
        // use.
        server = GiphyServer.start(0, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clears the property so that later test classes in the same JVM don't pick up this
        // server's address.
        System.clearProperty("hurry.giphy.url");
    }

    @Before
    public void setUp() throws Exception {
        // Set before each test because the unreachable-service test overwrites the property;
        // setting it here restores the server for the next test.
        System.setProperty("hurry.giphy.url", server.url());
        // dao is the store the assertions read back from; the add-screen test finds the event the
        // UI saved through it.
        dao = Events.freshStore();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private Event event(String id, String name, EventType type) {
        Event event = new Event();
        event.setId(id);
        event.setName(name);
        event.setType(type);
        // Every event made here takes its photos from the web and lies ten days ahead.
        event.setPhotos(PhotoType.WEB);
        event.setTime(System.currentTimeMillis() + Duration.ofDays(10).toMillis());
        dao.insertEvent(event);
        return event;
    }

    /** Opens the GIF picker the way the add screen does, and lets the first (debounced) search run. */
    private PhotoActivity open(Event event) {
        Application app = RuntimeEnvironment.getApplication();
        // The extras come from createArguments, the same builder the picker uses for its
        // arguments.
        Intent intent = new Intent(app, PhotoActivity.class).putExtras(PhotoFragment.companion.createArguments(event));
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        idle(400);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static PhotoFragment fragment(PhotoActivity activity) {
        return (PhotoFragment) activity.getCurrentFragment();
    }

    private static void tapTile(PhotoFragment fragment, int position) {
        RecyclerView.ViewHolder tile = fragment.getRecyclerView().findViewHolderForAdapterPosition(position);
        tile.itemView.performClick();
        // The 10 ms lets the work posted by the click run before the selection is read.
        idle(10);
    }

    private static List<String> picked(PhotoFragment fragment) {
        List<String> stills = new ArrayList<>();
        // The presenter is cast to PhotoPresenter for its selection; the URLs are returned in the
        // selection's own order.
        for (EventGIF gif : ((PhotoPresenter) fragment.presenter3).getSelectedPhotos()) stills.add(gif.getStillUrl());
        return stills;
    }

    private static String still(String id) {
        // The still-image URL the server serves for a media id; expected lists are built from
        // these, because each EventGIF keeps its still URL.
        return server.url() + "/media/" + id + "/200_s.gif";
    }

    /** The ids the grid lists, in order: each tile is picked once, and picks go to the front of the strip. */
    private static List<String> listed(PhotoFragment fragment) {
        int count = fragment.getAdapter().getItemCount();
        // Tapping every tile once selects each of them.
        for (int i = 0; i < count; i++) tapTile(fragment, i);
        List<String> stills = picked(fragment);
        List<String> listed = new ArrayList<>();
        // Picks go to the front, so tapping tiles A, B, C gives the selection C, B, A; reading it
        // backwards gives back A, B, C, the grid order.
        for (int i = stills.size() - 1; i >= 0; i--) listed.add(stills.get(i));
        return listed;
    }

    @Test
    public void searchListsTheServersMatchingGifs() {
        PhotoFragment fragment = fragment(open(event("trip", "Road trip", EventType.TRIP)));

        fragment.getSearchText().setText("wedding cake");
        // After typing, 400 ms gives the debounced search time to fire and fill the grid.
        idle(400);

        // The expected order is the order of the server's results for this query.
        assertEquals(Arrays.asList(still("wedding-cake"), still("bday-cake-candles"), still("wedding-rings")), listed(fragment));
    }

    /** The date dialog, then the time dialog, behind the add screen's "when" link. */
    private static void pickTime(AddActivity add, Calendar at) {
        // Clicking the "when" link shows the date dialog, which is then read as the latest dialog.
        add.findViewById(R.id.whenLink).performClick();
        idle(10);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time dialog, which becomes the latest dialog.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    @Test
    public void twoPickedAndDoneStoreTwoGifsForTheEvent() throws Exception {
        // A new event keeps its photos from the web, so saving it opens the GIF picker.
        Application app = RuntimeEnvironment.getApplication();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, new Intent(app, AddActivity.class)).setup().get();
        idle(10);
        ((TextView) add.findViewById(R.id.name)).setText("Party");
        Calendar at = Calendar.getInstance();
        // Twenty days from now, so the chosen time is in the future.
        at.add(Calendar.DAY_OF_YEAR, 20);
        pickTime(add, at);
        add.findViewById(R.id.saveButton).performClick();
        idle(10);
        // Saving starts the picker, and its "id" extra is the id of the new event.
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), picker.getComponent().getClassName());
        String id = picker.getStringExtra("id");
        // blockingGet waits for the lookup, so the name is checked against what was actually
        // stored.
        assertEquals("Party", dao.getEventById(id).blockingGet().getName());

        // Robolectric doesn't launch the recorded intent itself, so the picker is built from it
        // here.
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, picker).setup().get();
        idle(400);
        PhotoFragment fragment = fragment(activity);
        // Tiles 0 and 2, whose stills are checked below.
        tapTile(fragment, 0);
        tapTile(fragment, 2);
        // The title counts the picks, and done becomes enabled once one or more are picked.
        assertEquals("2 selected", fragment.selectedTitle.getText().toString());
        assertTrue(fragment.done.isEnabled());
        fragment.done.performClick();

        List<EventGIF> stored = new ArrayList<>();
        // The store can fill after done returns, so the loop polls: up to 100 rounds of 20 ms real
        // sleep plus 10 ms of looper time, about two seconds of real time at most, and it stops as
        // soon as two rows exist.
        for (int i = 0; i < 100 && stored.size() < 2; i++) {
            Thread.sleep(20);
            idle(10);
            stored = dao.getGifsForEvent(id).blockingGet();
        }
        assertEquals(2, stored.size());
        List<String> stills = new ArrayList<>();
        for (EventGIF gif : stored) {
            assertEquals(id, gif.getEventId());
            stills.add(gif.getStillUrl());
        }
        // containsAll is used because the order of the stored rows is not asserted.
        assertTrue(stills.containsAll(Arrays.asList(still("bday-cake-candles"), still("party-confetti"))));
        // done finishes the picker once the picks are handed over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNothingTypedTheSearchUsesTheEventsNameAndType() {
        PhotoFragment concert = fragment(open(event("jazz", "Jazz", EventType.CONCERT)));
        // With the search box empty, the query comes from the event itself, so a concert and a
        // birthday get different lists.
        assertEquals(Arrays.asList(still("jazz-trumpet"), still("concert-band"), still("concert-guitar")), listed(concert));

        PhotoFragment birthday = fragment(open(event("mum", "Mum", EventType.BIRTHDAY)));
        assertEquals(Arrays.asList(still("bday-cake-candles"), still("bday-balloons"), still("bday-dance")), listed(birthday));
    }

    @Test
    public void unpickingTheOnlyGifLeavesNothingToSave() {
        PhotoFragment fragment = fragment(open(event("movie", "Cinema", EventType.MOVIE)));

        tapTile(fragment, 1);
        assertTrue(fragment.done.isEnabled());
        // A second tap on the same tile removes the pick.
        tapTile(fragment, 1);

        assertEquals(0, picked(fragment).size());
        assertEquals("0 selected", fragment.selectedTitle.getText().toString());
        assertFalse(fragment.done.isEnabled());
    }

    @Test
    public void anUnreachableSearchServiceLeavesTheGridEmpty() {
        // A loopback port that the test server does not use; only this test changes the address,
        // and setUp restores it before the next one.
        System.setProperty("hurry.giphy.url", "http://127.0.0.1:1");
        PhotoFragment fragment = fragment(open(event("flight", "Flight", EventType.FLIGHT)));

        // A failed search leaves the grid with zero items, so nothing can be picked and done stays
        // disabled.
        assertEquals(0, fragment.getAdapter().getItemCount());
        assertFalse(fragment.done.isEnabled());
    }
}
