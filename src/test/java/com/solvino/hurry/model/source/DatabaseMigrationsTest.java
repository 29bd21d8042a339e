/*
 * Writes an old-version SQLite file by hand under the name the app opens. It then opens that file
 * through DataModule.provideDataSource, so the app's migrations run, and reads the rows back
 * through the DAO. The version 1 test checks how one event and its gif row are converted. The
 * version 11 test checks that later fields survive and that opacity is doubled.
 */
package com.solvino.hurry.model.source;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvino.hurry.model.DataModule;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;
import com.solvino.hurry.model.entity.EventType;
import com.solvino.hurry.utils.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** A database written by an older version of the app is brought to the current schema with its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DatabaseMigrationsTest {

    /** Writes the file the app opens ("database") as the given schema version would have. */
    private static void writeOld(Context context, int version, String... sql) {
        // openOrCreateDatabase needs the parent directory to exist, which is why each test calls
        // mkdirs first.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database"), null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        // The version stored in the file is what makes the app's opener treat it as old and
        // migrate from that version.
        db.setVersion(version);
        // The file is closed before the app opens it.
        db.close();
    }

    @Test
    public void versionOneBecomesTheCurrentSchema() {
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("database").getParentFile().mkdirs();
        // The time is one day (86,400,000 ms) ahead of now; the test checks only that it comes
        // through unchanged.
        long time = System.currentTimeMillis() + 86_400_000L;
        writeOld(context, 1,
                "CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, time INTEGER NOT NULL, added INTEGER NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL, type TEXT NOT NULL, photos TEXT NOT NULL, photoUri TEXT, notification TEXT NOT NULL)",
                "CREATE TABLE gifs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eventId INTEGER NOT NULL, stillUrl TEXT NOT NULL, gifUrl TEXT NOT NULL, smallGifUrl TEXT NOT NULL, lastUsed INTEGER NOT NULL)",
                "INSERT INTO events VALUES (7, 'Finals', " + time + ", 5, 1.5, 2.5, 'EXAM', 'WEB', NULL, 'ALL')",
                "INSERT INTO gifs VALUES (3, 7, 'still', 'gif', 'small', 9)");

        // Opening the data source is the step that runs the migrations; everything after it reads
        // migrated data.
        BaseEventDao dao = new DataModule().provideDataSource(context);

        List<Event> events = dao.observeAllEvents().blockingFirst();
        assertEquals(1, events.size());
        Event event = events.get(0);
        // The integer id 7 becomes a string id seven characters long.
        assertEquals(7, event.getId().length());
        assertEquals("Finals", event.getName());
        assertEquals(time, event.getTime());
        // The old type "EXAM" reads back as EventType.SCHOOL.
        assertEquals(EventType.SCHOOL, event.getType());
        assertFalse(event.getDeleted());
        assertEquals(3, event.getNotificationDaysBefore());
        // Events without colours get a gradient of their own.
        assertNotNull(event.getStartColor());
        assertNotNull(event.getEndColor());

        // The gif row stored with eventId 7 is found under the event's new string id, so the
        // migration carries the link over.
        List<EventGIF> gifs = dao.getGifsForEvent(event.getId()).blockingGet();
        assertEquals(1, gifs.size());
        assertEquals("small", gifs.get(0).getSmallGifUrl());
    }

    @Test
    public void versionElevenKeepsItsSettingsAndDoublesOpacity() {
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("database").getParentFile().mkdirs();
        writeOld(context, 11,
                "CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, time INTEGER NOT NULL, added INTEGER NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL, type TEXT NOT NULL, photos TEXT NOT NULL, photoUri TEXT, notification TEXT NOT NULL, recurType TEXT, customRecurDays INTEGER, recurAnnualType TEXT, recurAnnualMonth TEXT, recurAnnualWeekday TEXT, startColor INTEGER, endColor INTEGER, opacity INTEGER, notes TEXT)",
                "CREATE TABLE gifs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eventId INTEGER NOT NULL, stillUrl TEXT NOT NULL, gifUrl TEXT NOT NULL, smallGifUrl TEXT NOT NULL, lastUsed INTEGER NOT NULL)",
                "INSERT INTO events VALUES (2, 'Trip', 1000, 5, 0, 0, 'TRIP', 'USER', 'content://photo/1', 'NONE', 'CUSTOM', 10, NULL, NULL, NULL, -1, -2, 30, 'pack')");

        Event event = new DataModule().provideDataSource(context).observeAllEvents().blockingFirst().get(0);
        // The stored opacity of 30 reads back as 60.
        assertEquals(Integer.valueOf(60), event.getOpacity());
        // customRecurDays, startColor, photoUri and notes are carried over unchanged.
        assertEquals(Integer.valueOf(10), event.getCustomRecurDays());
        assertEquals(Integer.valueOf(-1), event.getStartColor());
        assertEquals("content://photo/1", String.valueOf(event.getPhotoUri()));
        assertEquals("pack", event.getNotes());
    }
}
