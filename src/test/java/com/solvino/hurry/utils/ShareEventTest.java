/*
 * Drives the events screen through Robolectric to share one stored concert event in three ways,
 * and to open the resulting invite link in the add screen. setUp stores the event and pauses
 * frames. openShareDialog launches the list, lets it settle and taps share on the first card,
 * after which pick chooses a row of the three-row dialog by its GIF, STILL or INVITE index. sent
 * unwraps the chooser the activity started, read follows the shared content URI into the cache
 * folder, and link cuts the invite address out of the shared text. openWith routes intents through
 * the package manager, so the add screen is reached only when it is the single matching handler.
 */
package com.solvino.hurry.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.count.dowsan.R;
import com.solvino.hurry.background.Events;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventType;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.add.AddActivity;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.ui.events.EventsFragment;
import com.solvino.hurry.ui.events.viewholders.Event_ViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an event from its card (still image, animated GIF, invite link), and opening an invite link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareEventTest {
    /**
     * Row positions in the share dialog; pick and proBadgeShown index the dialog's list with
     * these, and rows checks that exactly three exist.
     */
    private static final int GIF = 0, STILL = 1, INVITE = 2;
    private Application app;
    private BaseEventDao dao;
    /**
     * The one stored event; openingTheLinkFillsTheAddScreen uses its id to tell the newly saved
     * event apart.
     */
    private Event concert;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dao = Events.freshStore();
        // A returning user: the welcome screen and the unlock prompt are behind them.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getShownWelcome(), true);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getHasShownUnlock(), true);
        // Frames (and so the screen's endless animations) run only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        concert = new Event();
        concert.setId("concert");
        concert.setName("Jazz night");
        concert.setType(EventType.CONCERT);
        concert.setPhotos(PhotoType.NONE);
        // Events.noon(12) is the time that stillShareSendsA1024SquarePng expects to be captioned
        // as 12 days away.
        concert.setTime(Events.noon(12));
        dao.insertEvent(concert);
    }

    @After
    public void tearDown() {
        // Clears any RxJava hooks a test installed, so the next test starts with the default
        // schedulers and error handler.
        RxJavaPlugins.reset();
    }

    /** Moves the clock on frame by frame, as the screen's animations need. */
    private static void idle(long millis) {
        // Advances in 16 ms slices, about one 60 Hz frame each, so paused frames and looper tasks
        // run in step; idle(1000) makes 63 steps (passed = 0, 16, …, 992) and moves the clock 1008
        // ms.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void idle() {
        // One second of clock is the default wait after a tap in these tests.
        idle(1000);
    }

    /** Starts the app from the launcher and taps the share button on the event's card. */
    private EventsActivity openShareDialog() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EventsActivity.class);
        // setup() takes the activity through create, start, resume and visible before the list is
        // inspected.
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, launcher).setup().get();
        // The list settles first: while its opening transition plays, image loading is paused.
        idle(3000);
        EventsFragment events = (EventsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The first event opens expanded; its own card leads the expanded row.
        Event_ViewHolder card = events.getAdapter().getEventViewHolder();
        // Confirms that the tapped card is the concert, so every share result below belongs to it.
        assertEquals("Jazz night", card.name.getText().toString());
        card.shareButton.performClick();
        idle();
        return activity;
    }

    private static ListView rows() {
        // The share choices appear as an AlertDialog list, and the most recently shown dialog is
        // taken to be that list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("share dialog", dialog);
        ListView rows = dialog.getListView();
        // A change in the number of share choices fails here first, before any index is used.
        assertEquals(3, rows.getAdapter().getCount());
        return rows;
    }

    private static void pick(int row) {
        ListView rows = rows();
        // performItemClick needs a row view; one newly inflated from the adapter serves without
        // laying the list out.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle();
    }

    private EventsActivity share(int row) {
        EventsActivity activity = openShareDialog();
        pick(row);
        return activity;
    }

    private static boolean proBadgeShown(int row) {
        ListView rows = rows();
        // The row is inflated again on each call, so purchasedGifShareSendsAnAnimatedGif sees the
        // badge follow a flag that was set after the dialog opened.
        return rows.getAdapter().getView(row, null, rows).findViewById(R.id.pro).getVisibility() == View.VISIBLE;
    }

    private Intent sent(EventsActivity activity) {
        // Sharing must go through a system chooser wrapping the real send intent;
        // getNextStartedActivity also consumes it, so a later call returns the next start or null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The shared file, found where the FileProvider's "images" path maps it: the cache's images folder. */
    private byte[] read(Uri uri) throws Exception {
        // The URI must use the app's FileProvider authority and its images path segment, or the
        // file lookup below would point elsewhere.
        assertEquals("com.example.countdown.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().startsWith("/images/"));
        // Joining the cache folder with the whole URI path, for example /images/x.png, gives
        // cacheDir/images/x.png.
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), uri.getPath()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the file in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String link(String text) {
        // Matches the invite address up to the first whitespace, so its query string is kept and
        // any prose after it is dropped.
        Matcher matcher = Pattern.compile("http://events\\.example/add\\S*").matcher(text);
        // The shared text is used as the failure message, so a missing link shows what was
        // actually sent.
        assertTrue(text, matcher.find());
        return matcher.group();
    }

    @Test
    public void stillShareSendsA1024SquarePng() throws Exception {
        Intent send = sent(share(STILL));

        assertEquals("image/*", send.getType());
        // Only the start of the caption is fixed: the event name and its days left.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Jazz night is in 12 days"));
        byte[] png = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The PNG is decoded back so that its size can be checked.
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(1024, image.getWidth());
        assertEquals(1024, image.getHeight());
    }

    @Test
    public void purchasedGifShareSendsAnAnimatedGif() throws Exception {
        EventsActivity activity = openShareDialog();
        // The store answers unpaid when the screen starts; the purchase is set afterwards.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getPurchased(), true);
        // Once the purchase is recorded, the GIF row loses its badge and choosing it renders
        // instead of upgrading.
        assertFalse(proBadgeShown(GIF));
        pick(GIF);

        Intent send = sent(activity);
        assertEquals("image/gif", send.getType());
        HostGifs.Gif gif = HostGifs.parse(read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(650, gif.width);
        assertEquals(650, gif.height);
        assertEquals(48, gif.getFrameCount());
        // Index 47 is the last of the 48 frames; only that frame's duration is checked.
        assertEquals(1000, gif.getFrameDurations()[47]);
    }

    @Test
    public void unpaidTheGifChoiceGoesToTheUpgradeInsteadOfSharing() {
        EventsActivity activity = openShareDialog();
        // While unpaid, the GIF row carries the pro badge and the still image does not.
        assertTrue(proBadgeShown(GIF));
        assertFalse(proBadgeShown(STILL));
        pick(GIF);

        // The choice starts the store purchase (no store service binds on this host); nothing is rendered or sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        File images = new File(app.getCacheDir(), "images");
        // The images folder may not exist yet; if it does, it must be empty, which shows no file
        // was written.
        assertTrue(!images.exists() || images.list().length == 0);
        // Starting the purchase does not grant it here, so the flag stays false.
        assertFalse(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getPurchased()));
    }

    @Test
    public void inviteTextHoldsTheEventsLink() {
        Intent send = sent(share(INVITE));

        assertEquals("text/plain", send.getType());
        // The link's query carries the name, the next occurrence time and the type's enum name,
        // which the add screen parses back.
        Uri link = Uri.parse(link(send.getStringExtra(Intent.EXTRA_TEXT)));
        assertEquals("Jazz night", link.getQueryParameter("name"));
        // The link holds getNextTime() rather than the stored time.
        assertEquals(String.valueOf(concert.getNextTime()), link.getQueryParameter("time"));
        assertEquals("CONCERT", link.getQueryParameter("type"));
    }

    /** Starts the add screen with an intent the way the system does: through the manifest's intent filters. */
    private AddActivity openWith(Intent intent) {
        // Resolving through the package manager checks the manifest's intent filters; exactly one
        // match, the add screen, means the system would show no chooser.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        assertEquals(AddActivity.class.getName(), handlers.get(0).activityInfo.name);
        // The class is set explicitly only after resolving, because buildActivity needs a target;
        // the action, data and extras stay as they were sent.
        AddActivity add = Robolectric.buildActivity(AddActivity.class, intent.setClassName(app, AddActivity.class.getName())).setup().get();
        idle();
        return add;
    }

    private static String text(AddActivity add, int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    @Test
    public void openingTheLinkFillsTheAddScreen() {
        long time = Events.noon(30);
        // %20 decodes to the space in "Road trip"; time is a raw millisecond value and type an
        // EventType name.
        Uri link = Uri.parse("http://events.example/add?name=Road%20trip&time=" + time + "&type=TRIP");
        AddActivity add = openWith(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals("Road trip", text(add, R.id.name));
        // The spinner shows the type's display label, "Trip" for TRIP.
        assertEquals("Trip", ((Spinner) add.findViewById(R.id.type)).getSelectedItem());
        add.findViewById(R.id.saveButton).performClick();
        idle();
        Event added = null;
        // The saved event is the one whose id differs from the concert's; if none was saved, added
        // stays null and the next line throws a NullPointerException.
        for (Event event : dao.getEventsAfter(0).blockingGet()) {
            if (!event.getId().equals(concert.getId())) added = event;
        }
        assertEquals("Road trip", added.getName());
        assertEquals(time, added.getTime());
        assertEquals(EventType.TRIP, added.getType());
    }

    @Test
    public void aSharedInviteTextFillsTheAddScreen() {
        // Round trip: the invite text made by sharing is handed back as a plain-text share, so the
        // link must be found inside the surrounding prose.
        String invite = sent(share(INVITE)).getStringExtra(Intent.EXTRA_TEXT);

        AddActivity add = openWith(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, invite));

        assertEquals("Jazz night", text(add, R.id.name));
        assertEquals("Concert", ((Spinner) add.findViewById(R.id.type)).getSelectedItem());
    }

    @Test
    public void aLinkWithAnUnknownTypeIsRefused() {
        // PICNIC is not an EventType name, so the add screen rejects the whole link.
        Uri link = Uri.parse("http://events.example/add?name=Road%20trip&time=" + Events.noon(30) + "&type=PICNIC");
        AddActivity add = openWith(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE));

        // The rejection shows the invalid-url toast and fills no field.
        assertEquals(app.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.name));
    }
}
