/*
 * Holds the Room schema migrations for the events and gifs tables, in order from version 1 to 17.
 * Most steps add a nullable column. Steps 3→4 and 9→10 rebuild tables by creating a copy, filling
 * it, dropping the old table and renaming the copy. Step 11→12 swaps integer event ids for short
 * random strings, using one old-to-new id map that is filled while copying events and then read
 * when copying gifs and updating widget preferences. Step 12→13 fills in gradient colors for
 * events that have none.
 */
@file:JvmName("DatabaseMigrations")

package com.solvino.hurry.model.source

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.preference.PreferenceManager
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.ColorUtils
import com.solvino.hurry.widgets.WidgetRegistry
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Returns the same private array instance on every access, so callers share one array.
 */
val migrations: Array<Migration>
  get() = MIGRATIONS

private val MIGRATIONS = arrayOf(
    // Add recurring type
    object : Migration(1, 2) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // No default is given, so every existing row gets NULL in the new column.
        database.execSQL("ALTER TABLE events  ADD COLUMN recurType TEXT")
      }
    },
    // Add custom recurring days
    object : Migration(2, 3) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE events  ADD COLUMN customRecurDays INTEGER")
      }
    },
    // Rebuild the events and gifs tables
    object : Migration(3, 4) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // The column order here must match the old events table, because the INSERT ... SELECT *
        // below copies columns by position, not by name.
        database.execSQL("CREATE TABLE IF NOT EXISTS `eventsNew` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `time` INTEGER NOT NULL, `added` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `type` TEXT NOT NULL, `photos` TEXT NOT NULL, `photoUri` TEXT, `notification` TEXT NOT NULL, `recurType` TEXT, `customRecurDays` INTEGER)")
        database.execSQL("CREATE TABLE IF NOT EXISTS `gifsNew` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER NOT NULL, `stillUrl` TEXT NOT NULL, `gifUrl` TEXT NOT NULL, `smallGifUrl` TEXT NOT NULL, `lastUsed` INTEGER NOT NULL, FOREIGN KEY(`eventId`) REFERENCES `events`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")

        // Copy the data
        database.execSQL("INSERT INTO eventsNew SELECT * FROM events")
        // Both copies are made before anything is dropped, so a failure here leaves the old tables
        // in place.
        database.execSQL("INSERT INTO gifsNew SELECT * FROM gifs")

        // Remove the old tables
        database.execSQL("DROP TABLE events")
        // The old tables must be dropped first, because the renames below need their names to be
        // free.
        database.execSQL("DROP TABLE gifs")

        // Change the table name to the correct one
        database.execSQL("ALTER TABLE eventsNew RENAME TO events")
        database.execSQL("ALTER TABLE gifsNew RENAME TO gifs")
      }
    },
    // Add annual recurrence
    object : Migration(4, 5) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE events  ADD COLUMN recurAnnualType TEXT")
        database.execSQL("ALTER TABLE events  ADD COLUMN recurAnnualMonth TEXT")
      }
    },
    // Add Annual weekday type
    object : Migration(5, 6) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE events  ADD COLUMN recurAnnualWeekday TEXT")
      }
    },
    // Add colors
    object : Migration(6, 7) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE events  ADD COLUMN startColor INTEGER")
        database.execSQL("ALTER TABLE events  ADD COLUMN endColor INTEGER")
      }
    },
    // Add opacity
    object : Migration(7, 8) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE events  ADD COLUMN opacity INTEGER")
      }
    },
    // Add redeem
    object : Migration(8, 9) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE events  ADD COLUMN redeemed INTEGER")
      }
    },
    // Rebuild events without the redeemed column
    object : Migration(9, 10) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // This list of columns leaves out redeemed. The INSERT below names each column it copies,
        // so redeemed values are discarded.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `eventsNew` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `time` INTEGER NOT NULL, `added` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `type` TEXT NOT NULL, `photos` TEXT NOT NULL, `photoUri` TEXT, `notification` TEXT NOT NULL, `recurType` TEXT, `customRecurDays` INTEGER, `recurAnnualType` TEXT, `recurAnnualMonth` TEXT, `recurAnnualWeekday` TEXT, `startColor` INTEGER, `endColor` INTEGER, `opacity` INTEGER)")

        // Copy the data
        database.execSQL(
            "INSERT INTO eventsNew SELECT id,name,time,added,latitude,longitude,type,photos,photoUri,notification,recurType,customRecurDays,recurAnnualType,recurAnnualMonth,recurAnnualWeekday,startColor,endColor,opacity FROM events")

        // Remove the old table
        database.execSQL("DROP TABLE events")

        // Change the table name to the correct one
        database.execSQL("ALTER TABLE eventsNew RENAME TO events")
      }
    },
    // Add notes
    object : Migration(10, 11) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE events  ADD COLUMN notes TEXT")
      }
    },
    // Switch to uuid
    object : Migration(11, 12) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // id changes from an autoincrement integer to a TEXT primary key. The new NOT NULL deleted
        // column has no default, so each copied row sets it explicitly below.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `eventsTemp` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `time` INTEGER NOT NULL, `added` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `type` TEXT NOT NULL, `photos` TEXT NOT NULL, `photoUri` TEXT, `notification` TEXT NOT NULL, `recurType` TEXT, `customRecurDays` INTEGER, `recurAnnualType` TEXT, `recurAnnualMonth` TEXT, `recurAnnualWeekday` TEXT, `startColor` INTEGER, `endColor` INTEGER, `opacity` INTEGER, `notes` TEXT, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )

        // eventId becomes TEXT to hold the new string ids. This table has no foreign key clause.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `gifsTemp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` TEXT NOT NULL, `stillUrl` TEXT NOT NULL, `gifUrl` TEXT NOT NULL, `smallGifUrl` TEXT NOT NULL, `lastUsed` INTEGER NOT NULL)"
        )

        // Both cursors are opened before any rows are written to the temp tables.
        val eventsCursor = database.query("SELECT * FROM events")
        val gifsCursor = database.query("SELECT * FROM gifs")

        // Maps each old integer event id to its new string id. It must be filled by the events
        // loop before the gifs loop and the widget loop read it.
        val idMapping = HashMap<Long, String>()
        // Takes the first 7 of the 8 hex digits in a random UUID's first group. It retries while
        // that value is already in the map; containsValue scans the whole map, so the work grows
        // with the number of events.
        fun getUniqueId(): String {
          var distinct: String? = null
          while (distinct == null || idMapping.containsValue(distinct)) {
            distinct = UUID.randomUUID().toString().substring(0, 7)
          }
          return distinct
        }

        // This array and types are parallel: types[i] is the kind of value for names[i]. id is
        // left out because it is replaced with a new value.
        val names = arrayOf(
            "name",
            "time",
            "added",
            "latitude",
            "longitude",
            "type",
            "photos",
            "photoUri",
            "notification",
            "recurType",
            "customRecurDays",
            "recurAnnualType",
            "recurAnnualMonth",
            "recurAnnualWeekday",
            "startColor",
            "endColor",
            "opacity",
            "notes"
        )

        val types = arrayOf<KClass<*>>(
            String::class,
            Long::class,
            Long::class,
            Double::class,
            Double::class,
            String::class,
            String::class,
            String::class,
            String::class,
            String::class,
            Int::class,
            String::class,
            String::class,
            String::class,
            Int::class,
            Int::class,
            Int::class,
            String::class
        )

        eventsCursor.use {
          while (eventsCursor.moveToNext()) {
            val id = eventsCursor.getLong(eventsCursor.getColumnIndex("id"))

            val values = ContentValues()
            for (count in 0 until names.size) {
              val index = eventsCursor.getColumnIndex(names[count])
              if (eventsCursor.isNull(index)) {
                values.putNull(names[count])
                continue
              }

              // Every branch reads the value as a string. On insert, the INTEGER or REAL affinity
              // of the eventsTemp column turns numeric text back into a number.
              when (types[count]) {
                String::class -> values.put(names[count], eventsCursor.getString(index))
                Int::class -> values.put(names[count], eventsCursor.getString(index))
                Long::class -> values.put(names[count], eventsCursor.getString(index))
                Double::class -> values.put(names[count], eventsCursor.getString(index))
              }
            }

            // Double the opacity, capped at 100
            try {
              // getAsInteger parses the stored string. A NULL opacity makes the comparison throw,
              // and the catch below leaves it NULL. For example, 40 becomes 80, 70 becomes 100,
              // and 0 or below is unchanged.
              val opacity = values.getAsInteger("opacity")
              if (opacity > 0) {
                values.put("opacity", Math.min(100, opacity * 2))
              }
            } catch (e: Exception) {
              e.printStackTrace()
            }

            // Every migrated event starts out not deleted.
            values.put("deleted", 0)

            val uuid = getUniqueId()
            // The mapping is recorded for every event row, before and regardless of what the
            // insert does.
            idMapping[id] = uuid
            values.put("id", uuid)

            // CONFLICT_REPLACE would replace a row with the same id. getUniqueId keeps ids
            // distinct within this run.
            database.insert("eventsTemp", SQLiteDatabase.CONFLICT_REPLACE, values)
          }
        }

        gifsCursor.use {
          while (gifsCursor.moveToNext()) {
            val values = ContentValues()

            val id = gifsCursor.getLong(gifsCursor.getColumnIndex("eventId"))

            // A gif whose eventId has no mapped event is not copied, so it is lost when the old
            // gifs table is dropped.
            if (idMapping.containsKey(id)) {
              try {
                val uId = idMapping[id]

                // The gif keeps its original integer id. Only its eventId is rewritten.
                values.put("id", gifsCursor.getLong(gifsCursor.getColumnIndex("id")))
                values.put("stillUrl", gifsCursor.getString(gifsCursor.getColumnIndex("stillUrl")))
                values.put("gifUrl", gifsCursor.getString(gifsCursor.getColumnIndex("gifUrl")))
                values.put(
                    "smallGifUrl", gifsCursor.getString(gifsCursor.getColumnIndex("smallGifUrl"))
                )
                values.put("lastUsed", gifsCursor.getLong(gifsCursor.getColumnIndex("lastUsed")))
                values.put("eventId", uId)
                // With this inner catch, a failed insert loses only that one gif and the loop goes
                // on.
                try {
                  database.insert("gifsTemp", SQLiteDatabase.CONFLICT_REPLACE, values)
                } catch (e: Exception) {
                  e.printStackTrace()
                }
              } catch (e: Exception) {
                e.printStackTrace()
              }
            }
          }
        }

        // Migrate the widgets too
        val context = App.context
        // Widget preferences store an old event id under "widget-account-" plus the widget id. A
        // value of -1 means none is set. Each stored id is replaced with its mapped string.
        val widgets = WidgetRegistry.getAllWidgetIds(context)
        for (widget in widgets) {
          val event = PreferenceManager.getDefaultSharedPreferences(context)
              .getLong("widget-account-$widget", -1)
          if (event != -1L && idMapping.containsKey(event)) {
            WidgetRegistry.setWidgetEvent(context, widget, idMapping[event])
          }
        }

        // Remove the old tables
        database.execSQL("DROP TABLE events")
        // The drops come after every read from the old tables and after the widget remap that uses
        // idMapping.
        database.execSQL("DROP TABLE gifs")

        // Change the table name to the correct one
        database.execSQL("ALTER TABLE eventsTemp RENAME TO events")
        // The renames give the temp tables the names the rest of the schema expects.
        database.execSQL("ALTER TABLE gifsTemp RENAME TO gifs")
      }
    }, object : Migration(12, 13) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // Give every event without colors a gradient
    val colors = arrayOf(
        Pair(0xFFF5251C.toInt(), 0xFFFF4AEB.toInt()),
        Pair(0xFF9909FF.toInt(), 0xFFFF29EF.toInt()),
        Pair(0xFF9C00FF.toInt(), 0xFF2984FF.toInt()),
        Pair(0xFF29ADFF.toInt(), 0xFF29FF90.toInt()),
        Pair(0xFF29AAFF.toInt(), 0xFF3229FF.toInt()),
        Pair(0xFFFF3129.toInt(), 0xFFFFC529.toInt()),
        Pair(0xFFFF0052.toInt(), 0xFFFF742E.toInt()),
        Pair(0xFF3FD558.toInt(), 0xFF35EAAD.toInt()),
        Pair(0xFF293F61.toInt(), 0xFF506BB4.toInt()),
        Pair(0xFFFFCC4C.toInt(), 0xFFFF00B2.toInt()),
        Pair(0xFF2BC0E4.toInt(), 0xFFEAECC6.toInt())
    )

    // Events that already have a startColor are skipped, so colors the user set are kept.
    val cursor = database.query("SELECT * FROM events")
    cursor.use {
      while (cursor.moveToNext()) {
        val id = cursor.getString(cursor.getColumnIndex("id"))
        if (!cursor.isNull(cursor.getColumnIndex("startColor"))) {
          continue
        }

        // ColorUtils is given the event id and the eleven color pairs. The first and second values
        // of its result become startColor and endColor.
        val gradient = ColorUtils.INSTANCE.getGradient(id, colors)

        val values = ContentValues()
        values.put("startColor", gradient.first)
        values.put("endColor", gradient.second)
        // Each row is updated by its id while the cursor is still reading the same table.
        database.update("events", SQLiteDatabase.CONFLICT_REPLACE, values, "id=?", arrayOf(id))
      }
    }
  }
}, object : Migration(13, 14) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // Add text color
    database.execSQL("ALTER TABLE events  ADD COLUMN textColor INTEGER")
  }
}, object : Migration(14, 15) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // Add units
    database.execSQL("ALTER TABLE events  ADD COLUMN units TEXT")
  }
}, object : Migration(15, 16) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // Renames the EXAM type to SCHOOL in every row. No other type values change.
    database.execSQL("UPDATE events SET type = 'SCHOOL' WHERE type = 'EXAM'")
  }
}, object : Migration(16, 17) {
  // SQLite needs a default to add a NOT NULL column, so every existing event gets 3.
  override fun migrate(database: SupportSQLiteDatabase) {
    // Add notification days before
    database.execSQL("ALTER TABLE events  ADD COLUMN notificationDaysBefore INTEGER NOT NULL DEFAULT 3")
  }
})
