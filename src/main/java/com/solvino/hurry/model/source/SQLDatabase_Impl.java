/*
 * Builds the SQLite schema for the events and gifs tables and connects it to Room.
 * createOpenHelper gives Room an open-helper callback that creates the tables on a fresh database
 * and drops them when asked. After a migration, the same callback checks that each table matches
 * the expected columns, and it records the open connection. The identity hash written into
 * room_master_table at creation is the same string passed to RoomOpenHelper, which compares the
 * two on open to detect a changed schema. eventDao lazily creates one EventDaoImpl that all
 * callers share, and clearAllTables empties both tables in a single transaction.
 */
package com.solvino.hurry.model.source;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SQLDatabase_Impl extends SQLDatabase {
  /**
   * Cached DAO; it is volatile so that a thread reading it outside the lock sees a fully built
   * instance.
   */
  private volatile EventDao _eventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 17 is the schema version Room compares with the stored version to decide whether migrations
    // run. The first string after the delegate must equal the hash written into room_master_table,
    // or Room treats the schema as changed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The text id is the primary key. Columns without NOT NULL here must also be marked
        // not-notNull in validateMigration, because the two descriptions are compared.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `time` INTEGER NOT NULL, `added` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `type` TEXT NOT NULL, `photos` TEXT NOT NULL, `photoUri` TEXT, `notification` TEXT NOT NULL, `recurType` TEXT, `customRecurDays` INTEGER, `recurAnnualType` TEXT, `recurAnnualMonth` TEXT, `recurAnnualWeekday` TEXT, `startColor` INTEGER, `endColor` INTEGER, `opacity` INTEGER, `notes` TEXT, `deleted` INTEGER NOT NULL, `textColor` INTEGER, `units` TEXT, `notificationDaysBefore` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // gifs rows get an autoincrement integer id. eventId is a plain text column with no
        // foreign key, so the database does not check that the event exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gifs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` TEXT NOT NULL, `stillUrl` TEXT NOT NULL, `gifUrl` TEXT NOT NULL, `smallGifUrl` TEXT NOT NULL, `lastUsed` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the row with id 42, so the table holds only one hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0158a08c82b90e74be45ca642d1cd900\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays, and createAllTables
        // overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `events`");
        _db.execSQL("DROP TABLE IF EXISTS `gifs`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the RoomDatabase.Callback list registered when the database was built,
        // and it is null when none were added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker is set up before any user
        // callbacks run. This way onOpen callbacks can already query, and their changes are
        // tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of events after a migration. Each Column gives the name, SQL type,
        // whether it is NOT NULL, and its primary-key position, which is 1 for id and 0 for all
        // others. The capacity of 23 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(23);
        _columnsEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsEvents.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsEvents.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsEvents.put("added", new TableInfo.Column("added", "INTEGER", true, 0));
        _columnsEvents.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsEvents.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsEvents.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsEvents.put("photos", new TableInfo.Column("photos", "TEXT", true, 0));
        _columnsEvents.put("photoUri", new TableInfo.Column("photoUri", "TEXT", false, 0));
        _columnsEvents.put("notification", new TableInfo.Column("notification", "TEXT", true, 0));
        _columnsEvents.put("recurType", new TableInfo.Column("recurType", "TEXT", false, 0));
        _columnsEvents.put("customRecurDays", new TableInfo.Column("customRecurDays", "INTEGER", false, 0));
        _columnsEvents.put("recurAnnualType", new TableInfo.Column("recurAnnualType", "TEXT", false, 0));
        _columnsEvents.put("recurAnnualMonth", new TableInfo.Column("recurAnnualMonth", "TEXT", false, 0));
        _columnsEvents.put("recurAnnualWeekday", new TableInfo.Column("recurAnnualWeekday", "TEXT", false, 0));
        _columnsEvents.put("startColor", new TableInfo.Column("startColor", "INTEGER", false, 0));
        _columnsEvents.put("endColor", new TableInfo.Column("endColor", "INTEGER", false, 0));
        _columnsEvents.put("opacity", new TableInfo.Column("opacity", "INTEGER", false, 0));
        _columnsEvents.put("notes", new TableInfo.Column("notes", "TEXT", false, 0));
        _columnsEvents.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsEvents.put("textColor", new TableInfo.Column("textColor", "INTEGER", false, 0));
        _columnsEvents.put("units", new TableInfo.Column("units", "TEXT", false, 0));
        _columnsEvents.put("notificationDaysBefore", new TableInfo.Column("notificationDaysBefore", "INTEGER", true, 0));
        // Both sets are empty because the expected table has no foreign keys or indices, so a
        // migration that adds either one also fails the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        // TableInfo.read reads the table's real shape from the database. Any difference in
        // columns, types, nullability or key position throws, and the message includes both shapes
        // to show the mismatch.
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        if (! _infoEvents.equals(_existingEvents)) {
          throw new IllegalStateException("Migration didn't properly handle events(com.solvino.hurry.model.entity.Event).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        // Same check for gifs: six columns, all NOT NULL, with id as primary key position 1.
        final HashMap<String, TableInfo.Column> _columnsGifs = new HashMap<String, TableInfo.Column>(6);
        _columnsGifs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGifs.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0));
        _columnsGifs.put("stillUrl", new TableInfo.Column("stillUrl", "TEXT", true, 0));
        _columnsGifs.put("gifUrl", new TableInfo.Column("gifUrl", "TEXT", true, 0));
        _columnsGifs.put("smallGifUrl", new TableInfo.Column("smallGifUrl", "TEXT", true, 0));
        _columnsGifs.put("lastUsed", new TableInfo.Column("lastUsed", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGifs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGifs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGifs = new TableInfo("gifs", _columnsGifs, _foreignKeysGifs, _indicesGifs);
        final TableInfo _existingGifs = TableInfo.read(_db, "gifs");
        if (! _infoGifs.equals(_existingGifs)) {
          throw new IllegalStateException("Migration didn't properly handle gifs(com.solvino.hurry.model.entity.EventGIF).\n"
                  + " Expected:\n" + _infoGifs + "\n"
                  + " Found:\n" + _existingGifs);
        }
      }
    }, "0158a08c82b90e74be45ca642d1cd900", "cb504328fd400e107cce8c8128e8f1f4");
    // The helper config uses the database name from Room's configuration and the callback above,
    // so these schema hooks run whenever the database is created, upgraded or opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper is built by the factory in the configuration, so the SQLite backend is chosen
    // outside this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since deleting every row is blocking work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction. If the second one throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the first, so the tables are never left half
      // cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `events`");
      _db.execSQL("DELETE FROM `gifs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches exactly these two table names. A table added to the schema must be added
    // here as well, or observers are not told about changes to it.
    return new InvalidationTracker(this, "events","gifs");
  }

  @Override
  public EventDao eventDao() {
    // Fast path with no locking once the DAO exists.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      // The second null check inside the lock stops two threads that both saw null from each
      // building a DAO, so every caller gets the same instance.
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }
}
