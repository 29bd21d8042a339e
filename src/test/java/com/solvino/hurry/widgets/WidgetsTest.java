/*
 * Exercises the home-screen widget providers, their configuration activities, the list service and
 * the update receiver under Robolectric. placeWidget reads the provider's appwidget-provider
 * metadata to learn its configuration activity, binds a new id in the shadow AppWidgetManager and
 * delivers the update broadcast to that provider alone. configure then starts that activity and
 * asserts it is the one the metadata named, so placeWidget must be called first. The tests write
 * to the store injected into a WidgetUpdateReceiver, which is the same data the widgets and
 * activities read. Asynchronous loads are awaited with waitFor, which polls while running the main
 * looper, and taps go through press.
 */
package com.solvino.hurry.widgets;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.count.dowsan.R;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.ui.events.viewholders.Event_ViewHolder;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.Prefs;
import com.solvino.hurry.widgets.variations.WidgetBW;
import com.solvino.hurry.widgets.variations.WidgetCollectionBlack;
import com.solvino.hurry.widgets.variations.WidgetCollectionWhite;
import com.solvino.hurry.widgets.variations.WidgetGradient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widgets as a launcher drives them: widgets are placed through Robolectric's
 * AppWidgetManager, configured through their configuration activities, and refreshed by their
 * receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private BaseEventDao dao;
    /**
     * The configuration activity named by the most recent placeWidget call; configure asserts
     * against it.
     */
    private Class<? extends Activity> configure;
    /**
     * Ids are handed out from 1 and grow with each placement, so several widgets placed in one
     * test never share an id.
     */
    private int nextWidgetId = 1;
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        WidgetUpdateReceiver holder = new WidgetUpdateReceiver();
        // Injecting a receiver yields the app component's DAO, so the tests write into the very
        // store the widgets read.
        App.Companion.getAppComponent().inject().inject(holder);
        dao = holder.getData();
    }

    @Test
    public void configuringSingleWidgetShowsChosenEventAndItsDaysLeft() {
        addEvent("a", "Alpha", 3);
        addEvent("t", "Trip", 10);
        int id = placeWidget(WidgetGradient.class);
        assertEquals("Alpha", text(id, R.id.title));

        ActivityController<WidgetConfigurationActivity> controller = configure(WidgetConfigurationActivity.class, id);
        WidgetConfigurationActivity activity = controller.get();
        // The adapter fills from the store asynchronously; both events must arrive before a card
        // can be tapped.
        waitFor(() -> activity.getEventAdapter().getEvents().size() == 2);
        // The user taps the second card (row 0 is the title row).
        layOut(activity.recyclerView);
        ((Event_ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(2)).container.performClick();

        // Choosing a card ends configuration with RESULT_OK and the widget id, which a launcher
        // needs in order to keep the widget, and records the event id in WidgetRegistry.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("t", WidgetRegistry.getWidgetEvent(app, id));
        // The widget is redrawn at once with the chosen event.
        assertEquals("Trip", text(id, R.id.title));
        assertEquals("10", text(id, R.id.daysValue));
        assertEquals(app.getString(R.string.days), text(id, R.id.daysTitle));

        // A tap on the widget opens the app on that event.
        widgets.getViewFor(id).findViewById(R.id.container).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("t", opened.getStringExtra("id"));
    }

    @Test
    public void nextEventChoiceFollowsTheSoonestEvent() {
        addEvent("a", "Alpha", 3);
        addEvent("t", "Trip", 10);
        int id = placeWidget(WidgetBW.class);
        // The widget is first pointed at Trip, and nextEvent then replaces that choice, so the
        // title shows Alpha, the soonest event, rather than the stored Trip.
        WidgetRegistry.setWidgetEvent(app, id, "t");
        WidgetConfigurationActivity activity = configure(WidgetConfigurationActivity.class, id).get();
        press(activity.nextEvent);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Alpha", text(id, R.id.title));
        // WidgetBW draws its title in black.
        assertEquals(Color.BLACK, ((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void historyPageKeepsPastEventsWhenUpcomingOnesChange() {
        // Five days back makes Party a past event, one that only the history page lists.
        addEvent("p", "Party", -5);
        addEvent("a", "Alpha", 3);
        int id = placeWidget(WidgetGradient.class);
        WidgetConfigurationActivity activity = configure(WidgetConfigurationActivity.class, id).get();
        // Before switching pages, the link must be visible and the upcoming list must hold only
        // Alpha.
        waitFor(() -> activity.pageLink.getVisibility() == View.VISIBLE && activity.getEventAdapter().getEvents().size() == 1);
        press(activity.pageLink);
        waitFor(() -> activity.isShowingHistory() && "Party".equals(activity.getEventAdapter().getEvents().get(0).getName()));

        addEvent("t", "Trip", 10);
        // An upcoming event is added while history is shown; polling for 1.5 s gives the store's
        // change time to reach the activity, after which the history list must be unchanged.
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertTrue(activity.isShowingHistory());
        assertEquals("Party", activity.getEventAdapter().getEvents().get(0).getName());
        assertEquals(1, activity.getEventAdapter().getEvents().size());
    }

    @Test
    public void widgetWithoutEventsOffersToAddOne() {
        int id = placeWidget(WidgetGradient.class);
        // With no events, the title says none are upcoming and the days field offers "+" to add
        // one.
        assertEquals(app.getString(R.string.no_upcoming_events), text(id, R.id.title));
        assertEquals("+", text(id, R.id.daysValue));
    }

    @Test
    public void arrowMovesWidgetToNextEventAndWrapsAround() {
        // Arrows need both the purchase flag and the arrows setting.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getPurchased(), true);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getWidgetArrows(), true);
        addEvent("a", "Alpha", 3);
        addEvent("t", "Trip", 10);
        addEvent("g", "Gala", 20);
        int id = placeWidget(WidgetGradient.class);
        assertEquals("Alpha", text(id, R.id.title));

        // The right arrow moves the offset to 1 (Trip); two left taps from there pass Alpha and
        // wrap around to the last event, Gala.
        click(id, R.id.rightSide);
        assertEquals(1, WidgetRegistry.getWidgetOffset(app, id));
        assertEquals("Trip", text(id, R.id.title));

        click(id, R.id.leftSide);
        click(id, R.id.leftSide);
        assertEquals("Gala", text(id, R.id.title));
    }

    @Test
    public void arrowsStayHiddenWithoutTheUpgrade() {
        // With the arrows setting on but no purchase, the right arrow stays GONE.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getPurchased(), false);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getWidgetArrows(), true);
        addEvent("a", "Alpha", 3);
        int id = placeWidget(WidgetGradient.class);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.rightSide).getVisibility());
    }

    @Test
    public void listWidgetsYieldOneRowPerChosenEvent() throws Exception {
        addEvent("a", "Alpha", 3);
        addEvent("t", "Trip", 10);
        addEvent("g", "Gala", 20);
        // All three list providers share the same events; each placement gets a new id, so the
        // choices made for one widget do not leak into the next.
        checkListWidget(WidgetCollection.class, R.layout.widget_collection_item, Color.WHITE);
        checkListWidget(WidgetCollectionBlack.class, R.layout.widget_collection_transparent_item, Color.BLACK);
        checkListWidget(WidgetCollectionWhite.class, R.layout.widget_collection_transparent_item, Color.WHITE);
    }

    @Test
    public void listWidgetWithNothingTickedListsEveryEvent() throws Exception {
        addEvent("a", "Alpha", 3);
        addEvent("t", "Trip", 10);
        int id = placeWidget(WidgetStack.class);
        ActivityController<WidgetListConfigurationActivity> controller = configure(WidgetListConfigurationActivity.class, id);
        // Confirming with nothing ticked still returns RESULT_OK, and the list service then yields
        // every stored event, two rows here.
        press(controller.get().done);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(2, rows(id).size());
    }

    @Test
    public void updateReceiverArmsHourlyAlarmWhenAnEventIsNear() {
        // An event one day out is near, so the receiver schedules the next refresh one hour ahead.
        addEvent("a", "Alpha", 1);
        placeWidget(WidgetGradient.class);
        long before = System.currentTimeMillis();
        // An explicit broadcast to the receiver, the same path its alarm takes.
        app.sendBroadcast(new Intent(app, WidgetUpdateReceiver.class));

        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger must lie between one hour after the time taken before the broadcast and one
        // hour after now, which bounds it without knowing exactly when the receiver ran.
        assertTrue(alarm.getTriggerAtMs() >= before + TimeUnit.HOURS.toMillis(1));
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
        // The alarm's pending intent targets WidgetUpdateReceiver again, so each refresh arms the
        // next one.
        assertEquals(WidgetUpdateReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void updateReceiverWaitsSixHoursWhenNoEventIsNear() {
        // An event 20 days out is not near, so the next refresh is six hours away.
        addEvent("g", "Gala", 20);
        placeWidget(WidgetGradient.class);
        long before = System.currentTimeMillis();
        WidgetUpdateReceiver.Companion.refreshWidgets(app, dao, false);
        long trigger = nextAlarm().getTriggerAtMs();
        assertTrue(trigger >= before + TimeUnit.HOURS.toMillis(6));
        assertTrue(trigger <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(6));
    }

    @Test
    public void updateReceiverArmsNothingWithoutWidgetsOrStickyNotification() throws Exception {
        // No widget is placed, so even with a near event nothing is scheduled; the sleep and the
        // looper idle give any asynchronous scheduling time to happen before the check.
        addEvent("a", "Alpha", 1);
        WidgetUpdateReceiver.Companion.refreshWidgets(app, dao, false);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    private void checkListWidget(Class<? extends AppWidgetProvider> provider, int rowLayout, int textColour) throws Exception {
        int id = placeWidget(provider);
        ActivityController<WidgetListConfigurationActivity> controller = configure(WidgetListConfigurationActivity.class, id);
        WidgetListConfigurationActivity activity = controller.get();
        // Waits for all three events to load, then ticks two rows by name; the registry must store
        // exactly those two for this id.
        waitFor(() -> activity.adapter.getItemCount() == 3);
        tick(activity, "Alpha");
        tick(activity, "Gala");
        press(activity.done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, WidgetRegistry.getWidgetList(app, id).size());

        List<View> rows = rows(id);
        assertEquals(2, rows.size());
        // Rows come out as Alpha and then Gala, and Alpha's days count reads 3.
        assertEquals("Alpha", ((TextView) rows.get(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Gala", ((TextView) rows.get(1).findViewById(R.id.title)).getText().toString());
        assertEquals("3", ((TextView) rows.get(0).findViewById(R.id.daysValue)).getText().toString());
        assertEquals(textColour, ((TextView) rows.get(1).findViewById(R.id.title)).getCurrentTextColor());
        // Only widget_collection_item has a background view, so the lookup must be non-null for
        // that layout and null for the transparent one.
        assertEquals(rowLayout != R.layout.widget_collection_item, rows.get(0).findViewById(R.id.background) == null);
    }

    /** The rows the widget host would show: its list service's factory, applied like the host does. */
    private List<View> rows(int id) {
        Intent intent = new Intent(app, WidgetListService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setupService creates the list service, and the intent passes the widget id the way the
        // host would.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetListService.class).onGetViewFactory(intent);
        // These are called in the order the host uses before it reads the count and the rows.
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // apply inflates each RemoteViews against the app context with no parent, which gives
            // real views to inspect.
            rows.add(row.apply(app, null));
        }
        return rows;
    }

    private static void layOut(RecyclerView list) {
        // RecyclerView creates child rows only after measure and layout; without this,
        // findViewHolderForAdapterPosition and getChildAt would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private void tick(WidgetListConfigurationActivity activity, String name) {
        RecyclerView list = activity.recyclerView;
        layOut(list);
        // Only rows laid out within the 1920 px height are searched; a row that did not fit ends
        // in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.configName)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Places a widget the way a launcher does: it reads the provider's appwidget-provider file from
     * the manifest, binds a new id at a 250x110 to 320x180 dp size and asks the provider to draw it.
     * Returns the id; the configuration activity the file names is kept in {@link #configure}.
     */
    private int placeWidget(Class<? extends AppWidgetProvider> provider) {
        ComponentName component = new ComponentName(app, provider);
        try {
            ActivityInfo receiver = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
            XmlResourceParser xml = receiver.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Skips the prolog up to the root element, whose configure attribute names the
            // activity.
            while (xml.next() != XmlResourceParser.START_TAG) { }
            // The attribute is loaded as a fully qualified class name; any failure here becomes an
            // AssertionError.
            configure = Class.forName(xml.getAttributeValue(ANDROID, "configure")).asSubclass(Activity.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The shadow manager must know the provider and allow binding before
        // bindAppWidgetIdIfAllowed can succeed.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        widgets.addInstalledProvider(info);
        widgets.setAllowedToBindAppWidgets(true);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180);
        int id = nextWidgetId++;
        assertTrue(AppWidgetManager.getInstance(app).bindAppWidgetIdIfAllowed(id, component, size));
        // The system's update broadcast goes to this provider alone (Robolectric would hand an
        // explicit broadcast to every provider), so it is delivered the way createWidget does.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        try {
            // A new provider instance receives the update directly, just as the system creates a
            // receiver for each broadcast.
            provider.newInstance().onReceive(app, update);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return id;
    }

    /** Starts the configuration activity the widget's provider file names, as the launcher does after placing it. */
    private <A extends Activity> ActivityController<A> configure(Class<A> type, int id) {
        // Fails if the test asks for an activity other than the one named in the last placed
        // widget's metadata.
        assertEquals(configure, type);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void click(int id, int viewId) {
        press(widgets.getViewFor(id).findViewById(viewId));
    }

    /** A tap; idling lets ButterKnife's debouncing listener take the next tap, in this test or the next. */
    private static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        return alarms.peekNextScheduledAlarm();
    }

    /** Room emits on its own thread and the app hands results to the main thread, so both are given time. */
    private void waitFor(Callable<Boolean> condition) {
        // Allows ten seconds in all; each round runs the main looper's queued work and sleeps 10
        // ms.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An event at noon, the given number of calendar days from today. */
    private void addEvent(String id, String name, int days) {
        Calendar noon = Calendar.getInstance();
        // Noon keeps the time clear of midnight, and adding DAY_OF_YEAR rolls over months and
        // years, so -5 days from early January lands in December.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.add(Calendar.DAY_OF_YEAR, days);
        Event event = new Event();
        event.setId(id);
        event.setName(name);
        event.setTime(noon.getTimeInMillis());
        event.setAdded(System.currentTimeMillis());
        dao.insertEvent(event);
    }
}
