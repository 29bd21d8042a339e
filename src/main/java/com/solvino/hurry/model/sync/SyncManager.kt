/*
 * Synchronizes the local event database with a remote JSON file held by a DataSource. startSync
 * checks the sync preference and whether the source is available, then downloads each syncable,
 * parses it and merges it through the DAO. It uploads a fresh serialization when the download
 * worked or the file did not exist yet. The syncing flag blocks overlapping runs, and the outcome
 * reaches the caller as a Result through the callback.
 */
package com.solvino.hurry.model.sync

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvino.hurry.model.annotation.EventFactory
import com.solvino.hurry.model.annotation.asyncIf
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.EventGIF
import com.solvino.hurry.model.entity.EventType
import com.solvino.hurry.model.entity.EventsAndGifs
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.FileLogger
import com.solvino.hurry.utils.Prefs
import io.reactivex.Maybe
import io.reactivex.plugins.RxJavaPlugins
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

typealias SyncableJSON<T> = Syncable<T>

class SyncManager(private val context: Context,
                  val dataSource: BaseEventDao,
                  val gson: Gson,
                  val logger: FileLogger) {

  val jsonMimeType = "application/json"
  private val jpegMimeType = "image/jpeg"
  // Lazy because eventsSyncable is declared further down, and property initializers run in
  // declaration order, so an eager array here would capture null.
  val TO_SYNC_JSON: Array<SyncableJSON<EventsAndGifs>> by lazy { arrayOf(eventsSyncable) }
  var syncing = false
  // Milliseconds of the last time the source reported itself available; 0 until then, so an
  // unavailable first check goes straight to LIMIT.
  var lastSyncTime = 0L

  fun startSync(source: DataSource, callback: (Result) -> Unit, async: Boolean = true) {
    if (Prefs.INSTANCE.isEnabled(context, Prefs.INSTANCE.sync)) {
      if (syncing) return
      // The RxJava error handler is process-wide and is replaced on every sync start.
      RxJavaPlugins.setErrorHandler {
        logger.log("RxJava encountered $it ${it?.message}")
        it.printStackTrace()
      }
      syncing = true
      logger.log("Start sync")
      // Check if we should even start
      source.isAvailable().asyncIf(async).subscribe({ actualCanStart ->
        if (actualCanStart) lastSyncTime = System.currentTimeMillis()

        // LIMIT is reported only when the source is unavailable and 15 minutes have passed since
        // it was last available; for example, 10 minutes after the last available check, sync
        // still continues.
        if (!actualCanStart && System.currentTimeMillis() - lastSyncTime > TimeUnit.MINUTES.toMillis(15)) {
          logger.log("Requesting recent sync failed")
          callback(Result.LIMIT)
          syncing = false
          return@subscribe
        }

        logger.log("Continuing sync with actual $actualCanStart")

        // Check each syncable
        val waitingToSync = TO_SYNC_JSON.map { syncable ->
          // Download the file
          source.getFile(syncable.fileName, jsonMimeType)
            // Parse it
            .map { file ->
              logger.log("Download syncable ${syncable.fileName}")
              file.readStream().let { string ->
                logger.log("HASH DOWNLOAD ${syncable.fileName} ${string.hashCode() % 100}")
                syncable.parse(string)
              }
            }
            .map {
              // The parsed value goes to the syncable's sync together with the DAO; reaching this
              // point turns into true.
              syncable.sync(dataSource, it)
              true
            }.onErrorReturn { throwable ->
              throwable.printStackTrace()
              // A missing remote file maps to true so that the upload below creates it; any other
              // error maps to false and skips the upload.
              val fileNotFound = throwable is FileNotFoundException
              logger.log("Encountered error IS_FILE_NOT_FOUND_EXCEPTION=$fileNotFound FOR ${syncable.fileName}")
              fileNotFound
            }
            // Push when the download worked or the file doesn't exist yet
            .flatMap { shouldPush ->
              if (shouldPush && syncable.hasContent()) {
                logger.log("Pushing file ${syncable.fileName}")
                uploadSyncable(syncable, source)
              } else {
                logger.log("Not pushing file ${syncable.fileName}")
                Maybe.just(false)
              }
            }.asyncIf(async)
        }
        // concat runs the per-file Maybes one after another; all emits true only when each emitted
        // true.
        Maybe.concat<Boolean>(waitingToSync.asIterable())
          .asyncIf(async)
          .all { it }
          .toMaybe()
          .subscribe({
            if (it) {
              logger.log("Sync successful")
              callback(Result.SUCCESS)
            } else {
              // When the first syncable has no content, the failure is only logged and the
              // callback is never invoked.
              if (TO_SYNC_JSON[0].hasContent()) {
                logger.log("Sync FAILURE")
                callback(Result.FAIL)
              } else {
                logger.log("Sync FAILURE (& NO EVENTS TO UPLOAD)")
              }
            }
            syncing = false
          }) {
            it.printStackTrace()
            callback(Result.FAIL)
            syncing = false
          }
      }) {
        it.printStackTrace()
        callback(Result.FAIL)
        syncing = false
      }
    }
  }

  private fun <T> uploadSyncable(syncable: SyncableJSON<T>, source: DataSource): Maybe<Boolean> {
    val string = syncable.serialize(dataSource)
    logger.log("HASH UPLOAD ${syncable.fileName} ${string.hashCode() % 100}")
    val inputStream = string.toInputStream()
    // doFinally closes the stream whether the upload completes, errors or is disposed.
    return source.setFile(syncable.fileName, jsonMimeType, inputStream)
      .doFinally { inputStream.close() }
  }

  private fun String.toInputStream(): ByteArrayInputStream {
    return byteInputStream(StandardCharsets.UTF_8)
  }

  private fun InputStream.readStream(): String {
    return bufferedReader().use { it.readText() }
  }

  private val eventsFileName = "events.json"

  val eventsSyncable = object: SyncableJSON<EventsAndGifs>(eventsFileName) {

    override fun parse(json: String): EventsAndGifs {
      // A blank download is treated as empty event and gif lists instead of being handed to Gson.
      if (json.isBlank()) {
        return EventsAndGifs(mutableListOf(), mutableListOf())
      } else {
        return gson.fromJson(json, object: TypeToken<EventsAndGifs>(){}.type)
      }

    }

    override fun hasContent(): Boolean {
      val all = dataSource.observeActiveEvents().blockingFirst()
      return all.isNotEmpty()
    }

    // Mutates the events in place and returns the same list.
    private fun List<Event>.setDefaultTypes(): List<Event> {
      (0..lastIndex).forEach {
        if (this[it].type == null) {
          this[it].type = EventType.OTHER
        }
      }
      return this
    }

    override fun onDownloaded(dataSource: BaseEventDao, value: EventsAndGifs) {
      val events = value.events.setDefaultTypes()
      val gifs = value.gifs
      val current = dataSource.observeAllEvents().blockingFirst()
      // Both this membership test and indexOf below rely on Event equality; indexOf returns -1 for
      // no match, and getOrNull then yields null.
      val newEvents = events.filter { it !in current }

      // Only add updated events if they were updated after our last one
      val updatedEvents = events.mapNotNull {
        // A remote event is kept as an update only if a local match exists and its added value is
        // strictly greater; local 100 against remote 150 is kept, while 100 against 100 is
        // dropped.
        val currentEvent = current.getOrNull(current.indexOf(it))
        var valid = false
        if (currentEvent != null) {
          // Keep the local photo
          it.photoUri = currentEvent.photoUri
          // Test to see if it was updated after our current item
          if (currentEvent.added < it.added) {
            valid = true
          }
        }
        it.takeIf { valid }
      }

      // Filter out events which we should delete
      val deleteEvents = updatedEvents.filter { it.deleted }.filter {
        val currentEvent = current.getOrNull(current.indexOf(it))
        // Only delete when we're not already deleted
        currentEvent != null && !currentEvent.deleted
      }

      // Delete, insert & update our events
      logger.log("EVENT SYNC NEW=${newEvents.count()} UPDATED=${updatedEvents.count()} DELETED=${deleteEvents.count()}")
      // Inserts and updates run before markDeleted, so a deleted event is first written by
      // updateEvent, and its gifs are left untouched.
      newEvents.forEach {
        if (!it.deleted) replaceGifs(gifs, it.id)
        dataSource.insertEvent(it)
      }
      updatedEvents.forEach {
        if (!it.deleted) replaceGifs(gifs, it.id)
        dataSource.updateEvent(it)
      }
      (deleteEvents).forEach {
        EventFactory.markDeleted(dataSource, it)
      }
    }

    // Removes every gif of the event, then inserts only the downloaded gifs with that eventId;
    // with none downloaded, the event ends up without gifs.
    private fun replaceGifs(gifs: List<EventGIF>, eventId: String) {
      // Delete the old ones
      dataSource.deleteGifsForEvent(eventId)
      dataSource.insertGifs(gifs.filter { it.eventId == eventId })
    }

    override fun serialize(dataSource: BaseEventDao): String {
      // Uses the all-events query rather than the active one, so the upload carries deleted events
      // as well.
      val all = dataSource.observeAllEvents().blockingFirst()
      val gifs = dataSource.observeGifs().blockingFirst()
      return gson.toJson(EventsAndGifs(all, gifs))
    }
  }

  enum class Result {
    SUCCESS,
    FAIL,
    LIMIT
  }
}
