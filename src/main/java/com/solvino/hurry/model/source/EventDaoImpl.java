/*
 * Stores Event rows in the events table and EventGIF rows in the gifs table of a Room database,
 * and reads them back as RxJava streams. Writes go through adapters and one shared statement built
 * once in the constructor, and each write runs in its own transaction that commits only when the
 * write returns normally. Reads bind their arguments when the method is called, then map cursor
 * rows to objects inside a Callable. Maybe results run that Callable once per subscription, while
 * Flowable results rerun it whenever RxRoom sees the watched table change. A single converters
 * instance turns typed fields into stored strings and integers and back, so the binders and the
 * readers depend on the same mapping.
 */
package com.solvino.hurry.model.source;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One instance owns its adapters, its delete statement and its converters for as long as it lives,
 * and all of them are tied to the database passed to the constructor. Each public method either
 * writes through one of those shared objects inside a transaction, or builds a fresh pooled query
 * for its read. So a call's bound arguments belong to that call alone, and are never shared across
 * callers.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class EventDaoImpl implements EventDao {
  // Every transaction, cursor query and adapter in the class goes through this database. The
  // Flowable reads also register with it, so that writes to the events or gifs tables trigger a
  // new query.
  private final RoomDatabase database;

  // The four binders and every reader share this instance. Each xToString method used when writing
  // must be undone by the matching stringToX method used when reading, or a stored event will come
  // back with different field values. When a converter returns null while binding, the column gets
  // SQL NULL rather than a string.
  private final TypeConverters converters = new TypeConverters();

  // Binds an Event to the INSERT statement in its createQuery() override. It is built once and reused for
  // every insertEvent call.
  private final EntityInsertionAdapter eventInsertAdapter;

  // Binds one EventGIF to the gifs INSERT defined below. insertGifs passes it a whole list in one
  // call, so the same statement runs once per element.
  private final EntityInsertionAdapter gifInsertAdapter;

  // Binds an Event to the events UPDATE defined below. That statement has 24 placeholders: 23 in
  // the SET list, followed by the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter eventUpdateAdapter;

  // Binds an EventGIF to the gifs UPDATE, which has seven placeholders: six SET columns, then the
  // id for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter gifUpdateAdapter;

  // Holds the fixed DELETE text from its createQuery() override.
  private final SharedSQLiteStatement gifDeleteStatement;

  // Builds all five statement holders against the given database and stores them in final fields.
  // The SQL below names the columns of the events and gifs tables, and those names are matched
  // against the real schema only when a statement runs. So a renamed column shows up as a failure
  // on first use, not here.
  public EventDaoImpl(RoomDatabase database) {
    this.database = database;
    this.eventInsertAdapter = new EntityInsertionAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // The column list and the placeholders follow one fixed order, and bind() must fill
        // positions 1 to 23 in exactly that order. Adding a column means changing this text, both
        // event binders and the readers' column lookups together. Under OR ABORT, a constraint
        // violation ends this statement with an exception, and insertEvent then leaves its
        // transaction uncommitted.
        return "INSERT OR ABORT INTO `events`(`id`,`name`,`time`,`added`,`latitude`,`longitude`,`type`,`photos`,`photoUri`,`notification`,`recurType`,`customRecurDays`,`recurAnnualType`,`recurAnnualMonth`,`recurAnnualWeekday`,`startColor`,`endColor`,`opacity`,`notes`,`deleted`,`textColor`,`units`,`notificationDaysBefore`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // SupportSQLiteStatement's bind methods take non-null values, so each reference field is
        // tested first and sent as bindNull when absent. A null id therefore reaches the database
        // as NULL in position 1.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // time and added go in as longs and latitude and longitude as doubles, with no null
        // branch, unlike the boxed fields further down.
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.getAdded());
        stmt.bindDouble(5, value.getLatitude());
        stmt.bindDouble(6, value.getLongitude());
        String _tmp;
        // The event type is stored as whatever text eventTypeToString returns. If the converter
        // returns null, position 7 becomes NULL instead.
        _tmp = converters.eventTypeToString(value.getType());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        String _tmp_1;
        _tmp_1 = converters.photoTypeToString(value.getPhotos());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        String _tmp_2;
        // The photo Uri is stored in its string form. Readers turn it back into a Uri with
        // stringToUri, so the two conversions must agree.
        _tmp_2 = converters.uriToString(value.getPhotoUri());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = converters.notificationTypeToString(value.getNotification());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        String _tmp_4;
        // The recurrence kind is written as text. observeEventsFrom, getEventsAfter and both
        // "before" queries compare that text with the literal 'NONE', so the string this converter
        // writes decides which of those queries include the event.
        _tmp_4 = converters.recurTypeToString(value.getRecurType());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        // customRecurDays is a boxed Integer, and the branch keeps an absent value as NULL instead
        // of storing 0. The readers check isNull, so null and 0 stay distinct after a round trip.
        if (value.getCustomRecurDays() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCustomRecurDays());
        }
        String _tmp_5;
        _tmp_5 = converters.recurAnnualTypeToString(value.getRecurAnnualType());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        String _tmp_6;
        _tmp_6 = converters.recurAnnualMonthToString(value.getRecurAnnualMonth());
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
        String _tmp_7;
        _tmp_7 = converters.recurAnnualWeekdayToString(value.getRecurAnnualWeekday());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        // The two colours, the opacity and later the text colour are all optional. Each one goes
        // to NULL when absent, so that a stored 0 still means an actual zero value.
        if (value.getStartColor() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getStartColor());
        }
        if (value.getEndColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getEndColor());
        }
        if (value.getOpacity() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getOpacity());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNotes());
        }
        // The deleted flag is stored as an integer through booleanToInt. Every event query except
        // observeAllEvents keeps only rows whose stored value is 0, so this conversion decides
        // whether the event is visible to those queries.
        stmt.bindLong(20, converters.booleanToInt(value.getDeleted()));
        if (value.getTextColor() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getTextColor());
        }
        String _tmp_8;
        _tmp_8 = converters.unitTypeToString(value.getUnits());
        if (_tmp_8 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_8);
        }
        // Position 23 is the last placeholder, and it pairs with notificationDaysBefore, the last
        // column in the INSERT list.
        stmt.bindLong(23, value.getNotificationDaysBefore());
      }
    };
    this.gifInsertAdapter = new EntityInsertionAdapter<EventGIF>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL before it reaches the id column, and passes
        // any other value unchanged. For example, a gif whose getId() is 0 is inserted with a NULL
        // id, while one whose getId() is 12 is inserted with id 12.
        return "INSERT OR ABORT INTO `gifs`(`id`,`eventId`,`stillUrl`,`gifUrl`,`smallGifUrl`,`lastUsed`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventGIF value) {
        // The id is always bound as a long, with no null branch. The nullif in the SQL is the only
        // place where 0 is treated specially.
        stmt.bindLong(1, value.getId());
        if (value.getEventId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventId());
        }
        if (value.getStillUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStillUrl());
        }
        if (value.getGifUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGifUrl());
        }
        if (value.getSmallGifUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSmallGifUrl());
        }
        // lastUsed is stored as a long. getGifsForEvent sorts on it, newest value first.
        stmt.bindLong(6, value.getLastUsed());
      }
    };
    this.eventUpdateAdapter = new EntityDeletionOrUpdateAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // The id appears both in the SET list and in the WHERE clause, so the row is found by its
        // current id and that id is written back unchanged. If no row has that id, the statement
        // changes nothing and raises no error.
        return "UPDATE OR ABORT `events` SET `id` = ?,`name` = ?,`time` = ?,`added` = ?,`latitude` = ?,`longitude` = ?,`type` = ?,`photos` = ?,`photoUri` = ?,`notification` = ?,`recurType` = ?,`customRecurDays` = ?,`recurAnnualType` = ?,`recurAnnualMonth` = ?,`recurAnnualWeekday` = ?,`startColor` = ?,`endColor` = ?,`opacity` = ?,`notes` = ?,`deleted` = ?,`textColor` = ?,`units` = ?,`notificationDaysBefore` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // Positions 1 to 23 repeat the insert binder field for field. If the column order changes
        // in one binder and not in the other, inserts and updates will write values into the wrong
        // columns.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.getAdded());
        stmt.bindDouble(5, value.getLatitude());
        stmt.bindDouble(6, value.getLongitude());
        String _tmp;
        _tmp = converters.eventTypeToString(value.getType());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        String _tmp_1;
        _tmp_1 = converters.photoTypeToString(value.getPhotos());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = converters.uriToString(value.getPhotoUri());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = converters.notificationTypeToString(value.getNotification());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        String _tmp_4;
        _tmp_4 = converters.recurTypeToString(value.getRecurType());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        if (value.getCustomRecurDays() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCustomRecurDays());
        }
        String _tmp_5;
        _tmp_5 = converters.recurAnnualTypeToString(value.getRecurAnnualType());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        String _tmp_6;
        _tmp_6 = converters.recurAnnualMonthToString(value.getRecurAnnualMonth());
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
        String _tmp_7;
        _tmp_7 = converters.recurAnnualWeekdayToString(value.getRecurAnnualWeekday());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        if (value.getStartColor() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getStartColor());
        }
        if (value.getEndColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getEndColor());
        }
        if (value.getOpacity() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getOpacity());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNotes());
        }
        // The deleted flag goes through the same booleanToInt as on insert. Setting deleted on an
        // Event and calling updateEvent therefore removes it from the filtered queries without
        // deleting the row.
        stmt.bindLong(20, converters.booleanToInt(value.getDeleted()));
        if (value.getTextColor() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getTextColor());
        }
        String _tmp_8;
        _tmp_8 = converters.unitTypeToString(value.getUnits());
        if (_tmp_8 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_8);
        }
        stmt.bindLong(23, value.getNotificationDaysBefore());
        // Position 24 is the WHERE key, and it is the same id as position 1. A null id binds NULL
        // here, and `id = NULL` never matches in SQL, so such an update changes no row.
        if (value.getId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getId());
        }
      }
    };
    this.gifUpdateAdapter = new EntityDeletionOrUpdateAdapter<EventGIF>(database) {
      @Override
      public String createQuery() {
        // The gif row is found by id, and every column, id included, is overwritten from the
        // object. A stale EventGIF therefore replaces all of the row's newer values, not only the
        // fields that changed.
        return "UPDATE OR ABORT `gifs` SET `id` = ?,`eventId` = ?,`stillUrl` = ?,`gifUrl` = ?,`smallGifUrl` = ?,`lastUsed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventGIF value) {
        // Position 1 and position 7 both bind getId(), so the id keeps its value while the other
        // five columns are rewritten.
        stmt.bindLong(1, value.getId());
        if (value.getEventId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventId());
        }
        if (value.getStillUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStillUrl());
        }
        if (value.getGifUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGifUrl());
        }
        if (value.getSmallGifUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSmallGifUrl());
        }
        stmt.bindLong(6, value.getLastUsed());
        stmt.bindLong(7, value.getId());
      }
    };
    // A single prepared DELETE is shared by all deleteGifsForEvent calls. Each call must acquire
    // it before binding and release it afterwards, so that two callers never bind the same
    // statement at once.
    this.gifDeleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The filter removes every gif whose eventId equals the bound value, however many there
        // are. It does not touch the events table.
        String _query = "DELETE FROM gifs WHERE eventId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEvent(Event event) {
    // setTransactionSuccessful() is reached only when the insert returns normally. endTransaction()
    // runs on every path, so an exception from the insert still ends the transaction uncommitted.
    database.beginTransaction();
    try {
      // A constraint failure under OR ABORT throws out of this line and skips setTransactionSuccessful().
      eventInsertAdapter.insert(event);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // An empty list runs no inserts, and the transaction commits without changes. A list of three
  // gifs where the third breaks a constraint leaves none of the three stored.
  @Override
  public void insertGifs(List<EventGIF> gifs) {
    database.beginTransaction();
    try {
      // The whole list goes through one insert() call inside a single transaction. An exception on
      // any element leaves setTransactionSuccessful() unreached for the entire batch.
      gifInsertAdapter.insert(gifs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // handle() returns the number of rows changed, and that count is ignored here. Updating an event
  // that is not stored ends normally and commits an empty change.
  @Override
  public void updateEvent(Event event) {
    database.beginTransaction();
    try {
      // An exception here skips setTransactionSuccessful(), but the finally block still runs
      // endTransaction().
      eventUpdateAdapter.handle(event);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // The gif is found by its id, and the changed-row count from handle() is dropped, so a gif with
  // no matching row updates silently to nothing. The transaction rolls back only when handle()
  // throws.
  @Override
  public void updateGif(EventGIF gif) {
    database.beginTransaction();
    try {
      gifUpdateAdapter.handle(gif);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Deletes all gifs linked to one event id inside a transaction, using the shared statement
  // acquired from gifDeleteStatement.
  @Override
  public void deleteGifsForEvent(String eventId) {
    // The statement is acquired before the transaction begins and released last in the finally
    // block. So it goes back to the holder even when binding or executing throws, and it stays
    // reserved until the transaction has ended.
    final SupportSQLiteStatement _stmt = gifDeleteStatement.acquire();
    database.beginTransaction();
    try {
      // A null eventId binds NULL, and `eventId = NULL` matches no row in SQL, so the call deletes
      // nothing.
      if (eventId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, eventId);
      }
      // executeUpdateDelete returns how many rows went, and the value is discarded. Zero matches
      // is not an error, and the transaction still commits.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      gifDeleteStatement.release(_stmt);
    }
  }

  // Emits every event whose stored deleted value is 0, sorted by time, and emits again each time
  // RxRoom reports a change to the events table.
  @Override
  public Flowable<List<Event>> observeActiveEvents() {
    final String _sql = "SELECT * FROM events WHERE deleted = 0 ORDER BY time ASC";
    // The query takes no arguments, so the pooled query object is acquired with room for zero
    // bindings. It is held until the Callable below is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom reruns call() after any write to events, including writes to rows this filter leaves
    // out, such as soft-deleted ones. Changes to the gifs table do not trigger it.
    return RxRoom.createFlowable(database, new String[]{"events"}, new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        // The query runs on whatever thread call() is invoked on, once for each emission.
        final Cursor _cursor = database.query(_statement);
        try {
          // Column positions are looked up once per run, outside the row loop.
          // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
          // schema without one of these 23 columns fails the whole emission, not a single row.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
          final int _cursorIndexOfPhotoUri = _cursor.getColumnIndexOrThrow("photoUri");
          final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
          final int _cursorIndexOfRecurType = _cursor.getColumnIndexOrThrow("recurType");
          final int _cursorIndexOfCustomRecurDays = _cursor.getColumnIndexOrThrow("customRecurDays");
          final int _cursorIndexOfRecurAnnualType = _cursor.getColumnIndexOrThrow("recurAnnualType");
          final int _cursorIndexOfRecurAnnualMonth = _cursor.getColumnIndexOrThrow("recurAnnualMonth");
          final int _cursorIndexOfRecurAnnualWeekday = _cursor.getColumnIndexOrThrow("recurAnnualWeekday");
          final int _cursorIndexOfStartColor = _cursor.getColumnIndexOrThrow("startColor");
          final int _cursorIndexOfEndColor = _cursor.getColumnIndexOrThrow("endColor");
          final int _cursorIndexOfOpacity = _cursor.getColumnIndexOrThrow("opacity");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfTextColor = _cursor.getColumnIndexOrThrow("textColor");
          final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
          final int _cursorIndexOfNotificationDaysBefore = _cursor.getColumnIndexOrThrow("notificationDaysBefore");
          // The list is sized to the cursor's row count. When no rows match, it stays empty and is
          // still emitted, so subscribers get an empty list rather than no value.
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          // Rows are visited in the order the cursor returns them, so the list keeps the ascending
          // time order from the SQL.
          while(_cursor.moveToNext()) {
            final Event _item;
            _item = new Event();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            _item.setAdded(_tmpAdded);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            // Each stored string goes back through the converter that is the inverse of the one
            // the binders used. That is how a row written by insertEvent becomes an Event with the
            // same typed fields.
            _item.setType(converters.stringToEventType(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPhotos);
            _item.setPhotos(converters.stringToPhotoType(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPhotoUri);
            _item.setPhotoUri(converters.stringToUri(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
            _item.setNotification(converters.stringToNotificationType(_tmp_3));
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecurType);
            _item.setRecurType(converters.stringToRecurType(_tmp_4));
            final Integer _tmpCustomRecurDays;
            // Checking isNull first lets a NULL in customRecurDays come back as a null Integer,
            // not as 0. This matches the binder, which writes NULL for a null value.
            if (_cursor.isNull(_cursorIndexOfCustomRecurDays)) {
              _tmpCustomRecurDays = null;
            } else {
              _tmpCustomRecurDays = _cursor.getInt(_cursorIndexOfCustomRecurDays);
            }
            _item.setCustomRecurDays(_tmpCustomRecurDays);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecurAnnualType);
            _item.setRecurAnnualType(converters.stringToRecurAnnualType(_tmp_5));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecurAnnualMonth);
            _item.setRecurAnnualMonth(converters.stringToRecurAnnualMonth(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfRecurAnnualWeekday);
            _item.setRecurAnnualWeekday(converters.stringToRecurAnnualWeekday(_tmp_7));
            final Integer _tmpStartColor;
            if (_cursor.isNull(_cursorIndexOfStartColor)) {
              _tmpStartColor = null;
            } else {
              _tmpStartColor = _cursor.getInt(_cursorIndexOfStartColor);
            }
            _item.setStartColor(_tmpStartColor);
            final Integer _tmpEndColor;
            if (_cursor.isNull(_cursorIndexOfEndColor)) {
              _tmpEndColor = null;
            } else {
              _tmpEndColor = _cursor.getInt(_cursorIndexOfEndColor);
            }
            _item.setEndColor(_tmpEndColor);
            final Integer _tmpOpacity;
            if (_cursor.isNull(_cursorIndexOfOpacity)) {
              _tmpOpacity = null;
            } else {
              _tmpOpacity = _cursor.getInt(_cursorIndexOfOpacity);
            }
            _item.setOpacity(_tmpOpacity);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            _item.setNotes(_tmpNotes);
            final int _tmp_8;
            // The deleted integer is turned back into a boolean with intToBoolean. Here it is
            // always the value that passed the `deleted = 0` filter.
            _tmp_8 = _cursor.getInt(_cursorIndexOfDeleted);
            final boolean _tmpDeleted;
            _tmpDeleted = converters.intToBoolean(_tmp_8);
            _item.setDeleted(_tmpDeleted);
            final Integer _tmpTextColor;
            if (_cursor.isNull(_cursorIndexOfTextColor)) {
              _tmpTextColor = null;
            } else {
              _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
            }
            _item.setTextColor(_tmpTextColor);
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUnits);
            _item.setUnits(converters.stringToUnitType(_tmp_9));
            final int _tmpNotificationDaysBefore;
            _tmpNotificationDaysBefore = _cursor.getInt(_cursorIndexOfNotificationDaysBefore);
            _item.setNotificationDaysBefore(_tmpNotificationDaysBefore);
            _result.add(_item);
          }
          // The list is returned only after every row is mapped, so an exception from a converter
          // fails the whole emission.
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup or a converter
          // throws.
          _cursor.close();
        }
      }

      // The pooled query is released only when the garbage collector finalizes this Callable. The
      // Flowable keeps a reference to the Callable, so the bound statement stays reserved for as
      // long as the Flowable can be reached.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits every stored event, soft-deleted ones included, in time order. Callers tell the two
  // kinds apart by the deleted field on each Event.
  @Override
  public Flowable<List<Event>> observeAllEvents() {
    // This is the only event query without a deleted filter, so rows hidden by every other query
    // appear here.
    final String _sql = "SELECT * FROM events ORDER BY time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // It watches the events table only, so a write that flips an event's deleted flag makes this
    // stream emit again with the same number of rows.
    return RxRoom.createFlowable(database, new String[]{"events"}, new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
          final int _cursorIndexOfPhotoUri = _cursor.getColumnIndexOrThrow("photoUri");
          final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
          final int _cursorIndexOfRecurType = _cursor.getColumnIndexOrThrow("recurType");
          final int _cursorIndexOfCustomRecurDays = _cursor.getColumnIndexOrThrow("customRecurDays");
          final int _cursorIndexOfRecurAnnualType = _cursor.getColumnIndexOrThrow("recurAnnualType");
          final int _cursorIndexOfRecurAnnualMonth = _cursor.getColumnIndexOrThrow("recurAnnualMonth");
          final int _cursorIndexOfRecurAnnualWeekday = _cursor.getColumnIndexOrThrow("recurAnnualWeekday");
          final int _cursorIndexOfStartColor = _cursor.getColumnIndexOrThrow("startColor");
          final int _cursorIndexOfEndColor = _cursor.getColumnIndexOrThrow("endColor");
          final int _cursorIndexOfOpacity = _cursor.getColumnIndexOrThrow("opacity");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfTextColor = _cursor.getColumnIndexOrThrow("textColor");
          final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
          final int _cursorIndexOfNotificationDaysBefore = _cursor.getColumnIndexOrThrow("notificationDaysBefore");
          // A table with no rows yields an empty list, not an empty stream.
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Event _item;
            _item = new Event();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            _item.setAdded(_tmpAdded);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _item.setType(converters.stringToEventType(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPhotos);
            _item.setPhotos(converters.stringToPhotoType(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPhotoUri);
            _item.setPhotoUri(converters.stringToUri(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
            _item.setNotification(converters.stringToNotificationType(_tmp_3));
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecurType);
            _item.setRecurType(converters.stringToRecurType(_tmp_4));
            final Integer _tmpCustomRecurDays;
            if (_cursor.isNull(_cursorIndexOfCustomRecurDays)) {
              _tmpCustomRecurDays = null;
            } else {
              _tmpCustomRecurDays = _cursor.getInt(_cursorIndexOfCustomRecurDays);
            }
            _item.setCustomRecurDays(_tmpCustomRecurDays);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecurAnnualType);
            _item.setRecurAnnualType(converters.stringToRecurAnnualType(_tmp_5));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecurAnnualMonth);
            _item.setRecurAnnualMonth(converters.stringToRecurAnnualMonth(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfRecurAnnualWeekday);
            _item.setRecurAnnualWeekday(converters.stringToRecurAnnualWeekday(_tmp_7));
            final Integer _tmpStartColor;
            if (_cursor.isNull(_cursorIndexOfStartColor)) {
              _tmpStartColor = null;
            } else {
              _tmpStartColor = _cursor.getInt(_cursorIndexOfStartColor);
            }
            _item.setStartColor(_tmpStartColor);
            final Integer _tmpEndColor;
            if (_cursor.isNull(_cursorIndexOfEndColor)) {
              _tmpEndColor = null;
            } else {
              _tmpEndColor = _cursor.getInt(_cursorIndexOfEndColor);
            }
            _item.setEndColor(_tmpEndColor);
            final Integer _tmpOpacity;
            if (_cursor.isNull(_cursorIndexOfOpacity)) {
              _tmpOpacity = null;
            } else {
              _tmpOpacity = _cursor.getInt(_cursorIndexOfOpacity);
            }
            _item.setOpacity(_tmpOpacity);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            _item.setNotes(_tmpNotes);
            final int _tmp_8;
            // The deleted flag is read back rather than filtered, so the result holds both true
            // and false values.
            _tmp_8 = _cursor.getInt(_cursorIndexOfDeleted);
            final boolean _tmpDeleted;
            _tmpDeleted = converters.intToBoolean(_tmp_8);
            _item.setDeleted(_tmpDeleted);
            final Integer _tmpTextColor;
            if (_cursor.isNull(_cursorIndexOfTextColor)) {
              _tmpTextColor = null;
            } else {
              _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
            }
            _item.setTextColor(_tmpTextColor);
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUnits);
            _item.setUnits(converters.stringToUnitType(_tmp_9));
            final int _tmpNotificationDaysBefore;
            _tmpNotificationDaysBefore = _cursor.getInt(_cursorIndexOfNotificationDaysBefore);
            _item.setNotificationDaysBefore(_tmpNotificationDaysBefore);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<Event>> observeEventsFrom(long time) {
    // The filter splits undeleted events into two groups: one-off events (recurType 'NONE') at or
    // after the bound time, plus every recurring event whatever its time. With time = 1000, a
    // one-off event at 1000 is returned, a one-off at 999 is not, and a recurring event at 5 is
    // returned. This is the complement, for one-off events, of the time < ? query in
    // observeEventsBefore.
    final String _sql = "SELECT * FROM events WHERE deleted = 0 AND (time >= ? OR recurType != 'NONE') ORDER BY time ASC";
    // One argument slot is reserved, for the time bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound is fixed when the method is called. Later emissions reuse the same time, so moving
    // the boundary needs a fresh call and a new Flowable.
    _statement.bindLong(_argIndex, time);
    return RxRoom.createFlowable(database, new String[]{"events"}, new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
          final int _cursorIndexOfPhotoUri = _cursor.getColumnIndexOrThrow("photoUri");
          final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
          // The recurType column is read by name, even though the SQL filter has already used it
          // to decide whether the row's time matters.
          final int _cursorIndexOfRecurType = _cursor.getColumnIndexOrThrow("recurType");
          final int _cursorIndexOfCustomRecurDays = _cursor.getColumnIndexOrThrow("customRecurDays");
          final int _cursorIndexOfRecurAnnualType = _cursor.getColumnIndexOrThrow("recurAnnualType");
          final int _cursorIndexOfRecurAnnualMonth = _cursor.getColumnIndexOrThrow("recurAnnualMonth");
          final int _cursorIndexOfRecurAnnualWeekday = _cursor.getColumnIndexOrThrow("recurAnnualWeekday");
          final int _cursorIndexOfStartColor = _cursor.getColumnIndexOrThrow("startColor");
          final int _cursorIndexOfEndColor = _cursor.getColumnIndexOrThrow("endColor");
          final int _cursorIndexOfOpacity = _cursor.getColumnIndexOrThrow("opacity");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfTextColor = _cursor.getColumnIndexOrThrow("textColor");
          final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
          final int _cursorIndexOfNotificationDaysBefore = _cursor.getColumnIndexOrThrow("notificationDaysBefore");
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Event _item;
            _item = new Event();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            _item.setAdded(_tmpAdded);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _item.setType(converters.stringToEventType(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPhotos);
            _item.setPhotos(converters.stringToPhotoType(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPhotoUri);
            _item.setPhotoUri(converters.stringToUri(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
            _item.setNotification(converters.stringToNotificationType(_tmp_3));
            final String _tmp_4;
            // The filter compares the stored text with 'NONE', so an event counts as one-off only
            // when recurTypeToString wrote exactly that text for it.
            _tmp_4 = _cursor.getString(_cursorIndexOfRecurType);
            _item.setRecurType(converters.stringToRecurType(_tmp_4));
            final Integer _tmpCustomRecurDays;
            if (_cursor.isNull(_cursorIndexOfCustomRecurDays)) {
              _tmpCustomRecurDays = null;
            } else {
              _tmpCustomRecurDays = _cursor.getInt(_cursorIndexOfCustomRecurDays);
            }
            _item.setCustomRecurDays(_tmpCustomRecurDays);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecurAnnualType);
            _item.setRecurAnnualType(converters.stringToRecurAnnualType(_tmp_5));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecurAnnualMonth);
            _item.setRecurAnnualMonth(converters.stringToRecurAnnualMonth(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfRecurAnnualWeekday);
            _item.setRecurAnnualWeekday(converters.stringToRecurAnnualWeekday(_tmp_7));
            final Integer _tmpStartColor;
            if (_cursor.isNull(_cursorIndexOfStartColor)) {
              _tmpStartColor = null;
            } else {
              _tmpStartColor = _cursor.getInt(_cursorIndexOfStartColor);
            }
            _item.setStartColor(_tmpStartColor);
            final Integer _tmpEndColor;
            if (_cursor.isNull(_cursorIndexOfEndColor)) {
              _tmpEndColor = null;
            } else {
              _tmpEndColor = _cursor.getInt(_cursorIndexOfEndColor);
            }
            _item.setEndColor(_tmpEndColor);
            final Integer _tmpOpacity;
            if (_cursor.isNull(_cursorIndexOfOpacity)) {
              _tmpOpacity = null;
            } else {
              _tmpOpacity = _cursor.getInt(_cursorIndexOfOpacity);
            }
            _item.setOpacity(_tmpOpacity);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            _item.setNotes(_tmpNotes);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfDeleted);
            final boolean _tmpDeleted;
            _tmpDeleted = converters.intToBoolean(_tmp_8);
            _item.setDeleted(_tmpDeleted);
            final Integer _tmpTextColor;
            if (_cursor.isNull(_cursorIndexOfTextColor)) {
              _tmpTextColor = null;
            } else {
              _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
            }
            _item.setTextColor(_tmpTextColor);
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUnits);
            _item.setUnits(converters.stringToUnitType(_tmp_9));
            final int _tmpNotificationDaysBefore;
            _tmpNotificationDaysBefore = _cursor.getInt(_cursorIndexOfNotificationDaysBefore);
            _item.setNotificationDaysBefore(_tmpNotificationDaysBefore);
            // A recurring event with a time far in the past is still added to this list, and it
            // keeps its place by time, so it can come ahead of every one-off event.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The SQL is the same as in observeEventsFrom, so for the same time the one-shot list and the
  // first emission of that stream contain the same events. Both texts must change together.
  @Override
  public Maybe<List<Event>> getEventsAfter(long time) {
    final String _sql = "SELECT * FROM events WHERE deleted = 0 AND (time >= ? OR recurType != 'NONE') ORDER BY time ASC";
    // The statement is bound once, here. Every subscription to the returned Maybe reruns call()
    // with this same time.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    // Maybe.fromCallable runs the query on each subscription. Because call() always returns a
    // list, and an empty list when nothing matches, this Maybe emits a value and never completes
    // empty.
    return Maybe.fromCallable(new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
          final int _cursorIndexOfPhotoUri = _cursor.getColumnIndexOrThrow("photoUri");
          final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
          final int _cursorIndexOfRecurType = _cursor.getColumnIndexOrThrow("recurType");
          final int _cursorIndexOfCustomRecurDays = _cursor.getColumnIndexOrThrow("customRecurDays");
          final int _cursorIndexOfRecurAnnualType = _cursor.getColumnIndexOrThrow("recurAnnualType");
          final int _cursorIndexOfRecurAnnualMonth = _cursor.getColumnIndexOrThrow("recurAnnualMonth");
          final int _cursorIndexOfRecurAnnualWeekday = _cursor.getColumnIndexOrThrow("recurAnnualWeekday");
          final int _cursorIndexOfStartColor = _cursor.getColumnIndexOrThrow("startColor");
          final int _cursorIndexOfEndColor = _cursor.getColumnIndexOrThrow("endColor");
          final int _cursorIndexOfOpacity = _cursor.getColumnIndexOrThrow("opacity");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfTextColor = _cursor.getColumnIndexOrThrow("textColor");
          final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
          final int _cursorIndexOfNotificationDaysBefore = _cursor.getColumnIndexOrThrow("notificationDaysBefore");
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Event _item;
            _item = new Event();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            _item.setAdded(_tmpAdded);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _item.setType(converters.stringToEventType(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPhotos);
            _item.setPhotos(converters.stringToPhotoType(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPhotoUri);
            _item.setPhotoUri(converters.stringToUri(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
            _item.setNotification(converters.stringToNotificationType(_tmp_3));
            final String _tmp_4;
            // The recurType read here is the field that let this row pass the time test without
            // matching it.
            _tmp_4 = _cursor.getString(_cursorIndexOfRecurType);
            _item.setRecurType(converters.stringToRecurType(_tmp_4));
            final Integer _tmpCustomRecurDays;
            if (_cursor.isNull(_cursorIndexOfCustomRecurDays)) {
              _tmpCustomRecurDays = null;
            } else {
              _tmpCustomRecurDays = _cursor.getInt(_cursorIndexOfCustomRecurDays);
            }
            _item.setCustomRecurDays(_tmpCustomRecurDays);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecurAnnualType);
            _item.setRecurAnnualType(converters.stringToRecurAnnualType(_tmp_5));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecurAnnualMonth);
            _item.setRecurAnnualMonth(converters.stringToRecurAnnualMonth(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfRecurAnnualWeekday);
            _item.setRecurAnnualWeekday(converters.stringToRecurAnnualWeekday(_tmp_7));
            final Integer _tmpStartColor;
            if (_cursor.isNull(_cursorIndexOfStartColor)) {
              _tmpStartColor = null;
            } else {
              _tmpStartColor = _cursor.getInt(_cursorIndexOfStartColor);
            }
            _item.setStartColor(_tmpStartColor);
            final Integer _tmpEndColor;
            if (_cursor.isNull(_cursorIndexOfEndColor)) {
              _tmpEndColor = null;
            } else {
              _tmpEndColor = _cursor.getInt(_cursorIndexOfEndColor);
            }
            _item.setEndColor(_tmpEndColor);
            final Integer _tmpOpacity;
            if (_cursor.isNull(_cursorIndexOfOpacity)) {
              _tmpOpacity = null;
            } else {
              _tmpOpacity = _cursor.getInt(_cursorIndexOfOpacity);
            }
            _item.setOpacity(_tmpOpacity);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            _item.setNotes(_tmpNotes);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfDeleted);
            final boolean _tmpDeleted;
            _tmpDeleted = converters.intToBoolean(_tmp_8);
            _item.setDeleted(_tmpDeleted);
            final Integer _tmpTextColor;
            if (_cursor.isNull(_cursorIndexOfTextColor)) {
              _tmpTextColor = null;
            } else {
              _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
            }
            _item.setTextColor(_tmpTextColor);
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUnits);
            _item.setUnits(converters.stringToUnitType(_tmp_9));
            final int _tmpNotificationDaysBefore;
            _tmpNotificationDaysBefore = _cursor.getInt(_cursorIndexOfNotificationDaysBefore);
            _item.setNotificationDaysBefore(_tmpNotificationDaysBefore);
            _result.add(_item);
          }
          // Returning a non-null list makes the Maybe emit it, even with zero events.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one event by id, treating soft-deleted events as absent.
  @Override
  public Maybe<Event> getEventById(String eventId) {
    // Because of `deleted = 0`, an event that exists but is soft-deleted returns nothing, exactly
    // as an unknown id would.
    final String _sql = "SELECT * FROM events WHERE id = ? AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null eventId binds NULL, and `id = NULL` never matches in SQL, so the lookup finds no row.
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    return Maybe.fromCallable(new Callable<Event>() {
      @Override
      public Event call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
          final int _cursorIndexOfPhotoUri = _cursor.getColumnIndexOrThrow("photoUri");
          final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
          final int _cursorIndexOfRecurType = _cursor.getColumnIndexOrThrow("recurType");
          final int _cursorIndexOfCustomRecurDays = _cursor.getColumnIndexOrThrow("customRecurDays");
          final int _cursorIndexOfRecurAnnualType = _cursor.getColumnIndexOrThrow("recurAnnualType");
          final int _cursorIndexOfRecurAnnualMonth = _cursor.getColumnIndexOrThrow("recurAnnualMonth");
          final int _cursorIndexOfRecurAnnualWeekday = _cursor.getColumnIndexOrThrow("recurAnnualWeekday");
          final int _cursorIndexOfStartColor = _cursor.getColumnIndexOrThrow("startColor");
          final int _cursorIndexOfEndColor = _cursor.getColumnIndexOrThrow("endColor");
          final int _cursorIndexOfOpacity = _cursor.getColumnIndexOrThrow("opacity");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfTextColor = _cursor.getColumnIndexOrThrow("textColor");
          final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
          final int _cursorIndexOfNotificationDaysBefore = _cursor.getColumnIndexOrThrow("notificationDaysBefore");
          final Event _result;
          // Only the first row is mapped. If more than one row matched the id, the rest would be
          // ignored.
          if(_cursor.moveToFirst()) {
            _result = new Event();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _result.setTime(_tmpTime);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            _result.setAdded(_tmpAdded);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _result.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _result.setLongitude(_tmpLongitude);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _result.setType(converters.stringToEventType(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPhotos);
            _result.setPhotos(converters.stringToPhotoType(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPhotoUri);
            _result.setPhotoUri(converters.stringToUri(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
            _result.setNotification(converters.stringToNotificationType(_tmp_3));
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecurType);
            _result.setRecurType(converters.stringToRecurType(_tmp_4));
            final Integer _tmpCustomRecurDays;
            if (_cursor.isNull(_cursorIndexOfCustomRecurDays)) {
              _tmpCustomRecurDays = null;
            } else {
              _tmpCustomRecurDays = _cursor.getInt(_cursorIndexOfCustomRecurDays);
            }
            _result.setCustomRecurDays(_tmpCustomRecurDays);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecurAnnualType);
            _result.setRecurAnnualType(converters.stringToRecurAnnualType(_tmp_5));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecurAnnualMonth);
            _result.setRecurAnnualMonth(converters.stringToRecurAnnualMonth(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfRecurAnnualWeekday);
            _result.setRecurAnnualWeekday(converters.stringToRecurAnnualWeekday(_tmp_7));
            final Integer _tmpStartColor;
            if (_cursor.isNull(_cursorIndexOfStartColor)) {
              _tmpStartColor = null;
            } else {
              _tmpStartColor = _cursor.getInt(_cursorIndexOfStartColor);
            }
            _result.setStartColor(_tmpStartColor);
            final Integer _tmpEndColor;
            if (_cursor.isNull(_cursorIndexOfEndColor)) {
              _tmpEndColor = null;
            } else {
              _tmpEndColor = _cursor.getInt(_cursorIndexOfEndColor);
            }
            _result.setEndColor(_tmpEndColor);
            final Integer _tmpOpacity;
            if (_cursor.isNull(_cursorIndexOfOpacity)) {
              _tmpOpacity = null;
            } else {
              _tmpOpacity = _cursor.getInt(_cursorIndexOfOpacity);
            }
            _result.setOpacity(_tmpOpacity);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            _result.setNotes(_tmpNotes);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfDeleted);
            final boolean _tmpDeleted;
            _tmpDeleted = converters.intToBoolean(_tmp_8);
            _result.setDeleted(_tmpDeleted);
            final Integer _tmpTextColor;
            if (_cursor.isNull(_cursorIndexOfTextColor)) {
              _tmpTextColor = null;
            } else {
              _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
            }
            _result.setTextColor(_tmpTextColor);
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUnits);
            _result.setUnits(converters.stringToUnitType(_tmp_9));
            final int _tmpNotificationDaysBefore;
            _tmpNotificationDaysBefore = _cursor.getInt(_cursorIndexOfNotificationDaysBefore);
            _result.setNotificationDaysBefore(_tmpNotificationDaysBefore);
          } else {
            // Returning null from the Callable makes Maybe.fromCallable complete without a value,
            // so subscribers see an empty Maybe rather than an error.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed whether a row was found or not.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits past one-off events, re-querying whenever the events table changes.
  @Override
  public Flowable<List<Event>> observeEventsBefore(long time) {
    // The test is strict and excludes recurring events entirely. With time = 1000, a one-off event
    // at 999 is returned, one at 1000 is not, and a recurring event at 5 is never returned. For
    // one-off events, this is the other half of the `time >= ?` test in observeEventsFrom, so each
    // undeleted one-off event appears in exactly one of the two for the same bound.
    final String _sql = "SELECT * FROM events WHERE time < ? AND recurType = 'NONE' AND deleted = 0 ORDER BY time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in observeEventsFrom, the bound is captured here. Later emissions recheck the table
    // against this same time, even as the clock moves on.
    _statement.bindLong(_argIndex, time);
    return RxRoom.createFlowable(database, new String[]{"events"}, new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
          final int _cursorIndexOfPhotoUri = _cursor.getColumnIndexOrThrow("photoUri");
          final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
          final int _cursorIndexOfRecurType = _cursor.getColumnIndexOrThrow("recurType");
          final int _cursorIndexOfCustomRecurDays = _cursor.getColumnIndexOrThrow("customRecurDays");
          final int _cursorIndexOfRecurAnnualType = _cursor.getColumnIndexOrThrow("recurAnnualType");
          final int _cursorIndexOfRecurAnnualMonth = _cursor.getColumnIndexOrThrow("recurAnnualMonth");
          final int _cursorIndexOfRecurAnnualWeekday = _cursor.getColumnIndexOrThrow("recurAnnualWeekday");
          final int _cursorIndexOfStartColor = _cursor.getColumnIndexOrThrow("startColor");
          final int _cursorIndexOfEndColor = _cursor.getColumnIndexOrThrow("endColor");
          final int _cursorIndexOfOpacity = _cursor.getColumnIndexOrThrow("opacity");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfTextColor = _cursor.getColumnIndexOrThrow("textColor");
          final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
          final int _cursorIndexOfNotificationDaysBefore = _cursor.getColumnIndexOrThrow("notificationDaysBefore");
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Event _item;
            _item = new Event();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            _item.setAdded(_tmpAdded);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _item.setType(converters.stringToEventType(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPhotos);
            _item.setPhotos(converters.stringToPhotoType(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPhotoUri);
            _item.setPhotoUri(converters.stringToUri(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
            _item.setNotification(converters.stringToNotificationType(_tmp_3));
            final String _tmp_4;
            // The recurType read back here is the 'NONE' value that the filter required for this
            // row.
            _tmp_4 = _cursor.getString(_cursorIndexOfRecurType);
            _item.setRecurType(converters.stringToRecurType(_tmp_4));
            final Integer _tmpCustomRecurDays;
            if (_cursor.isNull(_cursorIndexOfCustomRecurDays)) {
              _tmpCustomRecurDays = null;
            } else {
              _tmpCustomRecurDays = _cursor.getInt(_cursorIndexOfCustomRecurDays);
            }
            _item.setCustomRecurDays(_tmpCustomRecurDays);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecurAnnualType);
            _item.setRecurAnnualType(converters.stringToRecurAnnualType(_tmp_5));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecurAnnualMonth);
            _item.setRecurAnnualMonth(converters.stringToRecurAnnualMonth(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfRecurAnnualWeekday);
            _item.setRecurAnnualWeekday(converters.stringToRecurAnnualWeekday(_tmp_7));
            final Integer _tmpStartColor;
            if (_cursor.isNull(_cursorIndexOfStartColor)) {
              _tmpStartColor = null;
            } else {
              _tmpStartColor = _cursor.getInt(_cursorIndexOfStartColor);
            }
            _item.setStartColor(_tmpStartColor);
            final Integer _tmpEndColor;
            if (_cursor.isNull(_cursorIndexOfEndColor)) {
              _tmpEndColor = null;
            } else {
              _tmpEndColor = _cursor.getInt(_cursorIndexOfEndColor);
            }
            _item.setEndColor(_tmpEndColor);
            final Integer _tmpOpacity;
            if (_cursor.isNull(_cursorIndexOfOpacity)) {
              _tmpOpacity = null;
            } else {
              _tmpOpacity = _cursor.getInt(_cursorIndexOfOpacity);
            }
            _item.setOpacity(_tmpOpacity);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            _item.setNotes(_tmpNotes);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfDeleted);
            final boolean _tmpDeleted;
            _tmpDeleted = converters.intToBoolean(_tmp_8);
            _item.setDeleted(_tmpDeleted);
            final Integer _tmpTextColor;
            if (_cursor.isNull(_cursorIndexOfTextColor)) {
              _tmpTextColor = null;
            } else {
              _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
            }
            _item.setTextColor(_tmpTextColor);
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUnits);
            _item.setUnits(converters.stringToUnitType(_tmp_9));
            final int _tmpNotificationDaysBefore;
            _tmpNotificationDaysBefore = _cursor.getInt(_cursorIndexOfNotificationDaysBefore);
            _item.setNotificationDaysBefore(_tmpNotificationDaysBefore);
            _result.add(_item);
          }
          // Events come out oldest first, because of ORDER BY time ASC.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<List<Event>> getEventsBefore(long time) {
    // Same SQL as observeEventsBefore. The two must stay identical, or the one-shot result and the
    // observed result will disagree for the same time.
    final String _sql = "SELECT * FROM events WHERE time < ? AND recurType = 'NONE' AND deleted = 0 ORDER BY time ASC";
    // The one argument slot holds the time bound, which is bound before the Maybe exists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    // Each subscription runs the query afresh. Like getEventsAfter, it emits a list, possibly
    // empty, and never completes empty.
    return Maybe.fromCallable(new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPhotos = _cursor.getColumnIndexOrThrow("photos");
          final int _cursorIndexOfPhotoUri = _cursor.getColumnIndexOrThrow("photoUri");
          final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
          final int _cursorIndexOfRecurType = _cursor.getColumnIndexOrThrow("recurType");
          final int _cursorIndexOfCustomRecurDays = _cursor.getColumnIndexOrThrow("customRecurDays");
          final int _cursorIndexOfRecurAnnualType = _cursor.getColumnIndexOrThrow("recurAnnualType");
          final int _cursorIndexOfRecurAnnualMonth = _cursor.getColumnIndexOrThrow("recurAnnualMonth");
          final int _cursorIndexOfRecurAnnualWeekday = _cursor.getColumnIndexOrThrow("recurAnnualWeekday");
          final int _cursorIndexOfStartColor = _cursor.getColumnIndexOrThrow("startColor");
          final int _cursorIndexOfEndColor = _cursor.getColumnIndexOrThrow("endColor");
          final int _cursorIndexOfOpacity = _cursor.getColumnIndexOrThrow("opacity");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfTextColor = _cursor.getColumnIndexOrThrow("textColor");
          final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
          final int _cursorIndexOfNotificationDaysBefore = _cursor.getColumnIndexOrThrow("notificationDaysBefore");
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Event _item;
            _item = new Event();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            _item.setAdded(_tmpAdded);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _item.setType(converters.stringToEventType(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPhotos);
            _item.setPhotos(converters.stringToPhotoType(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPhotoUri);
            _item.setPhotoUri(converters.stringToUri(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfNotification);
            _item.setNotification(converters.stringToNotificationType(_tmp_3));
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecurType);
            _item.setRecurType(converters.stringToRecurType(_tmp_4));
            final Integer _tmpCustomRecurDays;
            if (_cursor.isNull(_cursorIndexOfCustomRecurDays)) {
              _tmpCustomRecurDays = null;
            } else {
              _tmpCustomRecurDays = _cursor.getInt(_cursorIndexOfCustomRecurDays);
            }
            _item.setCustomRecurDays(_tmpCustomRecurDays);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecurAnnualType);
            _item.setRecurAnnualType(converters.stringToRecurAnnualType(_tmp_5));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecurAnnualMonth);
            _item.setRecurAnnualMonth(converters.stringToRecurAnnualMonth(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfRecurAnnualWeekday);
            _item.setRecurAnnualWeekday(converters.stringToRecurAnnualWeekday(_tmp_7));
            final Integer _tmpStartColor;
            if (_cursor.isNull(_cursorIndexOfStartColor)) {
              _tmpStartColor = null;
            } else {
              _tmpStartColor = _cursor.getInt(_cursorIndexOfStartColor);
            }
            _item.setStartColor(_tmpStartColor);
            final Integer _tmpEndColor;
            if (_cursor.isNull(_cursorIndexOfEndColor)) {
              _tmpEndColor = null;
            } else {
              _tmpEndColor = _cursor.getInt(_cursorIndexOfEndColor);
            }
            _item.setEndColor(_tmpEndColor);
            final Integer _tmpOpacity;
            if (_cursor.isNull(_cursorIndexOfOpacity)) {
              _tmpOpacity = null;
            } else {
              _tmpOpacity = _cursor.getInt(_cursorIndexOfOpacity);
            }
            _item.setOpacity(_tmpOpacity);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            _item.setNotes(_tmpNotes);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfDeleted);
            final boolean _tmpDeleted;
            _tmpDeleted = converters.intToBoolean(_tmp_8);
            _item.setDeleted(_tmpDeleted);
            final Integer _tmpTextColor;
            if (_cursor.isNull(_cursorIndexOfTextColor)) {
              _tmpTextColor = null;
            } else {
              _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
            }
            _item.setTextColor(_tmpTextColor);
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUnits);
            _item.setUnits(converters.stringToUnitType(_tmp_9));
            final int _tmpNotificationDaysBefore;
            _tmpNotificationDaysBefore = _cursor.getInt(_cursorIndexOfNotificationDaysBefore);
            _item.setNotificationDaysBefore(_tmpNotificationDaysBefore);
            _result.add(_item);
          }
          // The list holds only undeleted one-off events with time strictly below the bound.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the gifs linked to one event, most recently used first. gifs rows are never filtered
  // by deleted state, since this SQL has no such condition.
  @Override
  public Maybe<List<EventGIF>> getGifsForEvent(String eventId) {
    // DESC puts the largest lastUsed first. For three gifs with lastUsed 10, 30 and 20, the list
    // order is 30, 20, 10. Rows with equal lastUsed come in no guaranteed order.
    final String _sql = "SELECT * FROM gifs WHERE eventId = ? ORDER BY lastUsed DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null eventId binds NULL, which `eventId = ?` never matches, so the Maybe emits an empty
    // list.
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    return Maybe.fromCallable(new Callable<List<EventGIF>>() {
      @Override
      public List<EventGIF> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
          final int _cursorIndexOfStillUrl = _cursor.getColumnIndexOrThrow("stillUrl");
          final int _cursorIndexOfGifUrl = _cursor.getColumnIndexOrThrow("gifUrl");
          final int _cursorIndexOfSmallGifUrl = _cursor.getColumnIndexOrThrow("smallGifUrl");
          final int _cursorIndexOfLastUsed = _cursor.getColumnIndexOrThrow("lastUsed");
          // An event with no gifs yields an empty list, and because the Callable returns a
          // non-null list, the Maybe emits that list instead of completing empty.
          final List<EventGIF> _result = new ArrayList<EventGIF>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EventGIF _item;
            _item = new EventGIF();
            final long _tmpId;
            // The id is read as a primitive long, so this reader has no null branch for it.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            _item.setEventId(_tmpEventId);
            final String _tmpStillUrl;
            _tmpStillUrl = _cursor.getString(_cursorIndexOfStillUrl);
            _item.setStillUrl(_tmpStillUrl);
            final String _tmpGifUrl;
            _tmpGifUrl = _cursor.getString(_cursorIndexOfGifUrl);
            _item.setGifUrl(_tmpGifUrl);
            final String _tmpSmallGifUrl;
            _tmpSmallGifUrl = _cursor.getString(_cursorIndexOfSmallGifUrl);
            _item.setSmallGifUrl(_tmpSmallGifUrl);
            final long _tmpLastUsed;
            // lastUsed is read as a primitive long, the column the SQL ordered by.
            _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
            _item.setLastUsed(_tmpLastUsed);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if reading a column fails.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits every gif row, for all events, and emits again after any write to the gifs table.
  @Override
  public Flowable<List<EventGIF>> observeGifs() {
    // There is no WHERE and no ORDER BY, so the list includes gifs of every event and its order is
    // whatever SQLite returns.
    final String _sql = "SELECT * FROM gifs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the gifs table is watched. Changing or soft-deleting an event does not make this stream
    // emit, even when that event owns gifs.
    return RxRoom.createFlowable(database, new String[]{"gifs"}, new Callable<List<EventGIF>>() {
      @Override
      public List<EventGIF> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
          final int _cursorIndexOfStillUrl = _cursor.getColumnIndexOrThrow("stillUrl");
          final int _cursorIndexOfGifUrl = _cursor.getColumnIndexOrThrow("gifUrl");
          final int _cursorIndexOfSmallGifUrl = _cursor.getColumnIndexOrThrow("smallGifUrl");
          final int _cursorIndexOfLastUsed = _cursor.getColumnIndexOrThrow("lastUsed");
          final List<EventGIF> _result = new ArrayList<EventGIF>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EventGIF _item;
            _item = new EventGIF();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            _item.setEventId(_tmpEventId);
            final String _tmpStillUrl;
            _tmpStillUrl = _cursor.getString(_cursorIndexOfStillUrl);
            _item.setStillUrl(_tmpStillUrl);
            final String _tmpGifUrl;
            _tmpGifUrl = _cursor.getString(_cursorIndexOfGifUrl);
            _item.setGifUrl(_tmpGifUrl);
            final String _tmpSmallGifUrl;
            _tmpSmallGifUrl = _cursor.getString(_cursorIndexOfSmallGifUrl);
            _item.setSmallGifUrl(_tmpSmallGifUrl);
            final long _tmpLastUsed;
            _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
            _item.setLastUsed(_tmpLastUsed);
            _result.add(_item);
          }
          // An empty gifs table produces an empty list, which is still emitted.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in the other readers, the pooled query goes back only when this Callable is
        // finalized, after the Flowable that holds it can no longer be reached.
        _statement.release();
      }
    });
  }
}
