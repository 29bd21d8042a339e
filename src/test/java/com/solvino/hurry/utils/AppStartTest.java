/*
 * Checks under Robolectric that the application starts as TestApp with Fresco initialised and a
 * single shared component, then writes an event through the DAO that component injects and reads
 * it back with a raw SQLite query on the "database" file.
 */
package com.solvino.hurry.utils;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.injection.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app starts under Robolectric: App.onCreate, the component graph, and the DAO it hands out. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndItsComponentStoresEventsInTheNamedDatabase() throws Exception {
        // Robolectric creates the manifest's App through its test twin TestApp, found by name.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TestApp);
        // App's static context is the same instance Robolectric created.
        assertSame(app, App.getContext());
        assertTrue(Fresco.hasBeenInitialized());

        AppComponent component = App.Companion.getAppComponent();
        // The Companion accessor and the lazy holder return one component, so every injection
        // shares a single graph.
        assertSame(component, App.appComponentLazy.get());

        NotificationReceiver receiver = new NotificationReceiver();
        component.getComponent().build().inject(receiver);
        BaseEventDao dao = receiver.data;
        Event event = new Event();
        event.setId("abc1234");
        event.setName("Launch");
        event.setTime(System.currentTimeMillis() + 60_000L);
        dao.insertEvent(event);

        // getDatabasePath resolves the name under the app's databases directory.
        File file = app.getDatabasePath("database");
        assertTrue(file.exists());
        // Opening the file read-only and querying it with plain SQL shows the row is on disk,
        // independently of the DAO's own queries.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT name FROM events WHERE id = ?", new String[]{"abc1234"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Launch", cursor.getString(0));
        } finally {
            db.close();
        }
    }
}
