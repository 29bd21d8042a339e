package com.solvino.hurry.utils.api

import com.solvino.hurry.model.entity.EventType
import com.solvino.hurry.model.annotation.Discoverer
import io.reactivex.Maybe
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * A client for the app's own feed of popular upcoming events. Its address is the system property
 * `hurry.feed.url`; without it there is no feed.
 */
object FeedApi {

  private val client = OkHttpClient()

  /** Returns a stream that loads the feed's events. Nothing is requested until it is subscribed. */
  fun fetchEvents(): Maybe<List<Discoverer.Event2>> = Maybe.fromCallable {
    val base = System.getProperty("hurry.feed.url") ?: throw IOException("No feed address (hurry.feed.url)")
    val response = client.newCall(Request.Builder().url("$base/events.json").build()).execute()
    if (!response.isSuccessful) {
      response.close()
      throw IOException("Unexpected code $response")
    }
    parseEvents(response.body()!!.string())
  }

  /** A missing or bad field drops only that event; the others keep the feed's order. */
  fun parseEvents(json: String): List<Discoverer.Event2> {
    val jsonEvents = JSONObject(json).getJSONArray("events")
    val events = ArrayList<Discoverer.Event2>()
    for (index in 0 until jsonEvents.length()) {
      try {
        val event = jsonEvents.getJSONObject(index)
        events.add(Discoverer.Event2(
          name = event.getString("name"),
          description = event.text("description"),
          time = event.getLong("time"),
          location = event.text("location"),
          image = event.text("image"),
          url = event.text("url"),
          source = Discoverer.Event2.DiscoverySource.FEED,
          type = event.text("type")?.let { EventType.valueOf(it) }
        ))
      } catch (e: Exception) {
        // events with missing or malformed fields are skipped
      }
    }
    return events
  }
}
