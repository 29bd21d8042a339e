/*
 * These tests cover Drive backup and restore against a DriveServer that each test starts in a
 * temporary folder; the hurry.drive.url property tells the app where it is. setUp runs Rx io work
 * and AsyncTasks inline, so idling the main looper carries a sync through to its end. It also
 * takes the DAO and the sync Gson from the app component and marks the welcome and unlock screens
 * as shown. Tests start the job through runJob or the main screen through launch. They check
 * results with remote and uploadedFiles, which read the server's data through a separately built
 * DriveDataSource signed in as the same account.
 */
package com.solvino.hurry.background;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;

import com.count.dowsan.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventsAndGifs;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.model.sync.DriveDataSource;
import com.solvino.hurry.model.sync.SyncManager;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.ui.other.SettingsFragment;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.servers.DriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drive backup and restore: the daily job and the main screen's sign-in, against the local Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    /**
     * The single account name that the tests add to the device and use for Drive clients.
     */
    private static final String ACCOUNT = "me@example.com";
    /**
     * One day in milliseconds, 86,400,000. Test events lie whole days ahead.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Deleted after each test, together with the files the server stored.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private DriveServer server;
    private BaseEventDao dao;
    private Gson gson;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = DriveServer.start(0, folder.newFolder("drive").toPath());
        // Set before any Drive client is built, and cleared in tearDown so later tests don't reach
        // a stopped server.
        System.setProperty("hurry.drive.url", server.url());
        // Work scheduled on io runs on the subscribing thread instead of a background pool.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // AsyncTasks run synchronously on the thread that executes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotificationReceiver receiver = new NotificationReceiver();
        App.appComponentLazy.getValue().getComponent().build().inject(receiver);
        // The receiver is injected only to obtain the app's BaseEventDao.
        dao = receiver.data;
        // The JSON written by upload and read by remote uses the sync manager's Gson, so it
        // matches the app's own format.
        gson = syncService().titanic.getGson();
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getShownWelcome(), true);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getHasShownUnlock(), true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hurry.drive.url");
        RxJavaPlugins.reset();
    }

    @Test
    public void theDailyJobBacksTheLocalEventsUpToEventsJson() throws Exception {
        // Both paid and sync are on, so scheduleSync registers the job.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getPurchased(), true);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getSync(), true);
        addAccount(ACCOUNT);
        add("trip001", "Trip", 5 * DAY, 1000L, false);
        add("party01", "Party", 9 * DAY, 1000L, false);

        SyncService.Companion.scheduleSync(app);
        // Assumes scheduleSync left exactly one pending job, which becomes the first.
        JobInfo job = jobScheduler().getAllPendingJobs().get(0);
        assertEquals(SyncService.class.getName(), job.getService().getClassName());
        // The job repeats every 24 hours and waits for the device to charge.
        assertEquals(TimeUnit.HOURS.toMillis(24), job.getIntervalMillis());
        assertTrue(job.isRequireCharging());

        ShadowJobService job2 = runJob();
        assertTrue(job2.getIsJobFinished());
        // A successful backup finishes without asking to be retried.
        assertFalse(job2.getIsRescheduleNeeded());
        EventsAndGifs remote = remote(ACCOUNT);
        assertNotNull(remote);
        List<String> names = new ArrayList<>();
        for (Event event : remote.getEvents()) names.add(event.getName());
        // Names are sorted because the order of the remote list is not part of the check.
        Collections.sort(names);
        assertEquals(Arrays.asList("Party", "Trip"), names);
    }

    @Test
    public void turningSyncOnSignsInAndMergesANewerRemoteEventAndARemoteDeletion() throws Exception {
        addAccount(ACCOUNT);
        add("trip001", "Trip", 5 * DAY, 1000L, false);
        add("party01", "Party", 9 * DAY, 1000L, false);
        // Local entries carry added 1000, and the remote entries below carry 2000.
        add("local01", "Dentist", 2 * DAY, 1000L, false);
        // Another device signed in with the same account renamed the trip, deleted the party and added a concert.
        upload(ACCOUNT, gson.toJson(new EventsAndGifs(Arrays.asList(
                event("trip001", "Trip to Rome", 5 * DAY, 2000L, false),
                event("party01", "Party", 9 * DAY, 2000L, true),
                event("conc001", "Concert", 20 * DAY, 2000L, false)), new ArrayList<>())));

        // The remote file is uploaded before the screen starts, so the first sign-in finds it.
        EventsActivity activity = launch();
        // Billing answered unpaid when it started with the main screen; the test's own purchase comes after.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getPurchased(), true);
        // Tab 3 holds the SettingsFragment, which is read from frameLayout below.
        activity.tabLayout.getTabAt(3).select();
        idle(2000);
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        RecyclerView list = settings.getListView();
        // Finds the row of the preference keyed "sync" and clicks it as a user would.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("sync");
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // With inline schedulers, three seconds of main-looper time cover sign-in, download, merge
        // and upload.
        idle(3000);

        assertTrue(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getSync()));
        assertEquals(SyncService.class.getName(), jobScheduler().getAllPendingJobs().get(0).getService().getClassName());
        // Remote 2000 against local 1000: the rename is taken, the remote deletion removes the
        // party, the concert is added, and the local-only dentist stays.
        assertEquals("Trip to Rome", dao.getEventById("trip001").blockingGet().getName());
        assertNull(dao.getEventById("party01").blockingGet());
        assertEquals("Concert", dao.getEventById("conc001").blockingGet().getName());
        assertEquals("Dentist", dao.getEventById("local01").blockingGet().getName());
        assertEquals(app.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.INSTANCE.getLong(app, Prefs.INSTANCE.getLastBackedUp()) > 0);

        // The merged list went back up, the deletion included, for the other devices.
        EventsAndGifs remote = remote(ACCOUNT);
        // Four entries: trip, concert, dentist, and party kept as a deletion record.
        assertEquals(4, remote.getEvents().size());
        for (Event event : remote.getEvents()) {
            // Only party01 is marked deleted. The id serves as the failure message.
            assertEquals(event.getId(), "party01".equals(event.getId()), event.getDeleted());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoAccountOnTheDeviceSignInFailsAndNothingIsUploaded() throws Exception {
        // Paid and sync are on, but no account is added to the device.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getPurchased(), true);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getSync(), true);
        add("trip001", "Trip", 5 * DAY, 1000L, false);

        ShadowJobService job = runJob();
        assertTrue(job.getIsJobFinished());
        // The job finishes yet asks to be rescheduled, since sign-in failed.
        assertTrue(job.getIsRescheduleNeeded());

        // The main screen's sign-in fails too and falls back to the account chooser.
        EventsActivity activity = launch();
        // Sign-in falls back to a chooser started for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(chooser);
        // The failed sign-in leaves the local events in place.
        assertFalse(dao.observeActiveEvents().blockingFirst().isEmpty());

        // Nothing reached the server from either path.
        assertEquals(0, uploadedFiles());
    }

    @Test
    public void unpaidNoSyncRuns() throws Exception {
        // Sync is on but not purchased.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getSync(), true);
        addAccount(ACCOUNT);
        add("trip001", "Trip", 5 * DAY, 1000L, false);

        SyncService.Companion.scheduleSync(app);
        // Without the purchase, scheduleSync registers no job.
        assertTrue(jobScheduler().getAllPendingJobs().isEmpty());

        SyncManager manager = syncService().titanic;
        DriveDataSource source = new DriveDataSource();
        source.setDrive(drive(ACCOUNT));
        List<SyncManager.Result> results = new ArrayList<>();
        // Even a direct startSync with a working client reports no result and leaves syncing
        // false.
        manager.startSync(source, result -> { results.add(result); return kotlin.Unit.INSTANCE; }, false);
        idle(1000);
        assertTrue(results.isEmpty());
        assertFalse(manager.getSyncing());

        EventsActivity activity = launch();
        // The main screen creates no sign-in client when unpaid.
        assertNull(activity.getSignInClient());
        assertEquals(0, uploadedFiles());
    }

    // ---- helpers

    private EventsActivity launch() {
        // The same MAIN/LAUNCHER intent a launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EventsActivity.class);
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, launcher).setup().get();
        // Three seconds of looper time let the startup work, including any sign-in, finish before
        // the caller checks.
        idle(3000);
        return activity;
    }

    private ShadowJobService runJob() {
        SyncService service = syncService();
        // onStartJob gets null parameters and must return true, which says the work goes on after
        // the call. The idle then completes that work.
        assertTrue(service.onStartJob(null));
        idle(2000);
        return shadowOf(service);
    }

    /** The job's service with its fields injected, as onStartJob does first. */
    private SyncService syncService() {
        // create runs the service's onCreate before the fields are injected.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        App.appComponentLazy.getValue().getComponent().build().inject(service);
        return service;
    }

    private JobScheduler jobScheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void addAccount(String name) {
        // Uses the "com.google" account type, the same type the credential in drive selects.
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    }

    private Event event(String id, String name, long fromNow, long added, boolean deleted) {
        Event event = new Event();
        event.setId(id);
        event.setName(name);
        // The time is measured from the clock when the event is built.
        event.setTime(System.currentTimeMillis() + fromNow);
        event.setAdded(added);
        event.setDeleted(deleted);
        return event;
    }

    private void add(String id, String name, long fromNow, long added, boolean deleted) {
        dao.insertEvent(event(id, name, fromNow, added, deleted));
    }

    /** A Drive client signed in as the account, the way a second device of the user reaches the same app data. */
    private Drive drive(String account) {
        // Requests from this client carry the Drive scope that DriveDataSource uses, and go to the
        // test server through setRootUrl.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Collections.singleton(DriveDataSource.driveScope));
        credential.setSelectedAccount(new Account(account, "com.google"));
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(server.url()).build();
    }

    private void upload(String account, String json) {
        DriveDataSource other = new DriveDataSource();
        other.setDrive(drive(account));
        // setFile must emit true, or the test fails before the app runs.
        assertTrue(other.setFile("events.json", "application/json", new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))).blockingGet());
    }

    private EventsAndGifs remote(String account) throws Exception {
        DriveDataSource other = new DriveDataSource();
        other.setDrive(drive(account));
        try (InputStream in = other.getFile("events.json", "application/json").blockingGet()) {
            // The \A delimiter makes the whole stream one token. An empty file would throw
            // NoSuchElementException.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return gson.fromJson(json, new TypeToken<EventsAndGifs>() { }.getType());
        }
    }

    /** Files stored on the Drive replacement for any account. */
    private int uploadedFiles() {
        int count = 0;
        // There is one subfolder per account. A missing drive folder counts as zero files.
        File[] accounts = new File(folder.getRoot(), "drive").listFiles();
        for (File dir : accounts == null ? new File[0] : accounts) {
            String[] files = dir.list();
            count += files == null ? 0 : files.length;
        }
        return count;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given milliseconds and runs everything that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
