/*
 * Drives the main screen to its Settings tab under Robolectric and checks what the preference rows
 * do with and without the purchased flag. setUp makes RxJava's io work and AsyncTasks run inline
 * on the calling thread, stores one event five days ahead, and marks the welcome and unlock flags
 * as already shown. The helpers are used in order (launch, then openSettings, then click), and
 * each advances the paused main looper by a fixed span of virtual time so that posted work settles
 * before the next assertion. The RxJava hooks are reset after every test.
 */
package com.solvino.hurry.ui.other;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;

import com.count.dowsan.R;
import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab of the main screen: the premium gate, the upgrade, the light theme and the bug report. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The four keys the purchase gates: both premium tests loop over them, so a key added here is
     * checked to be disabled when unpaid and enabled when paid.
     */
    private static final String[] PREMIUM = {"sync", "lightMode", "highQualityGifs", "widgetArrows"};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the trampoline scheduler, work subscribed on io runs synchronously on the caller,
        // so inserts and reads finish before the next statement; tearDown's reset restores the
        // default for later tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // AsyncTasks run on the calling thread as well, instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One upcoming event: an empty list pulses the add button without end, which Robolectric's idle would play forever.
        NotificationReceiver receiver = new NotificationReceiver();
        // The receiver serves only as an injection target through which the test gets the app's
        // event DAO from the component graph.
        App.appComponentLazy.getValue().getComponent().build().inject(receiver);
        Event trip = new Event();
        trip.setId("trip001");
        trip.setName("Trip");
        // Five days ahead: 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms past now.
        trip.setTime(System.currentTimeMillis() + 5 * 24 * 60 * 60 * 1000L);
        receiver.data.insertEvent(trip);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getShownWelcome(), true);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getHasShownUnlock(), true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void unpaidThePremiumSwitchesStayOffAndTheUpgradeReportsItsFailure() {
        // Stored "on" before, yet without the purchase none of them takes effect.
        for (String key : PREMIUM) {
            // packageName + "_preferences" with mode 0 is the default shared-preferences file that
            // a preference screen reads; commit writes synchronously, so the values are in place
            // before the activity starts.
            app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean(key, true).commit();
        }
        SettingsFragment settings = openSettings(launch());

        for (String key : PREMIUM) {
            // The key is the assertion message, so a failure names the switch that stayed enabled.
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
        // Prefs reports sync and light mode off even though their raw values were stored as true
        // above.
        assertFalse(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getSync()));
        assertFalse(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getLightMode()));

        // No store service binds here: the upgrade ends in its error message and nothing becomes paid.
        click(settings, "header");
        assertEquals(app.getString(R.string.sorry_that_didnt_work), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getPurchased()));
        assertFalse(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getSync()));
    }

    @Test
    public void purchasedTheLightThemeSwitchRestartsTheAppInTheLightTheme() {
        EventsActivity activity = launch();
        // Before any purchase the activity uses the default theme.
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        // Billing answered unpaid when it started with the main screen; the test's own purchase comes after.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getPurchased(), true);
        SettingsFragment settings = openSettings(activity);

        for (String key : PREMIUM) {
            assertTrue(key, settings.findPreference(key).isEnabled());
        }
        // Once paid, the upgrade header row is gone from the screen, so findPreference returns
        // null for it.
        assertNull(settings.findPreference("header"));

        click(settings, "lightMode");
        assertTrue(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getLightMode()));
        // Toggling the theme starts an intent; Robolectric records it instead of launching it, so
        // the test reads it back here.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Building a second activity from the captured intent plays the part of the restart, and
        // it must come up in the light theme.
        EventsActivity restarted = Robolectric.buildActivity(EventsActivity.class, restart).setup().get();
        idle(3000);
        assertEquals(R.style.LightTheme, restarted.getThemeResId());
    }

    @Test
    public void bugReportBuildsAnEmailHoldingTheSettings() {
        // One key the report should list and one, under a dotted name, that it must leave out.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("notificationFewDays", "7").putString("com.example.hidden", "x").commit();
        EventsActivity activity = launch();
        SettingsFragment settings = openSettings(activity);
        // A line written through the fragment's logger is expected to appear in the report text.
        settings.logger.log("opened settings");

        click(settings, "bugReport");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent inside its EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        assertEquals("reports@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("notificationFewDays: 7"));
        // shownWelcome was set through Prefs in setUp, so the report includes those flags as well
        // as the screen's own keys.
        assertTrue(text, text.contains("shownWelcome: true"));
        assertFalse(text, text.contains("com.example.hidden"));
        assertTrue(text, text.contains("opened settings"));
    }

    private EventsActivity launch() {
        // A MAIN/LAUNCHER intent, like a start from the home screen; the light-theme test later
        // expects the restart intent to carry the same category.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EventsActivity.class);
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        idle(3000);
        return activity;
    }

    /** Taps the Settings tab, the way a user opens it. */
    private static SettingsFragment openSettings(EventsActivity activity) {
        // The 2000 ms of virtual time lets the fragment transaction commit before the lookup; if
        // another fragment sits in frameLayout, the cast fails with a ClassCastException.
        activity.tabLayout.getTabAt(3).select();
        idle(2000);
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Taps the row of a preference in the settings list. */
    private static void click(SettingsFragment settings, String key) {
        RecyclerView list = settings.getListView();
        // The preference list's adapter implements PreferencePositionCallback, which maps a key to
        // its row in the adapter.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // Scrolling and idling first make the RecyclerView lay out the row, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(position);
        idle(500);
        Preference shown = settings.findPreference(key);
        // Fails with the key as its message if the preference is not on the screen.
        assertNotNull(key, shown);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(1000);
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
