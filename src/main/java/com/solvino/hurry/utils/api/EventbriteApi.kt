package com.solvino.hurry.utils.api

import com.solvino.hurry.model.annotation.Discoverer
import io.reactivex.Maybe
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * An API client for the Eventbrite event search: the events that start from now on around a
 * position. Its address is the system property `hurry.eventbrite.url`; without it there is none.
 */
object EventbriteApi {

  /** Sent as the token query value on every request. */
  private const val token = "YOUR_EVENTBRITE_TOKEN"
  /** How far around the position events are searched. */
  private const val radius = "50km"
  private val client = OkHttpClient()

  private fun utcFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
  }

  fun buildRequest(lat: Double, lng: Double): Request = Request.Builder()
    .url((System.getProperty("hurry.eventbrite.url") ?: throw IOException("No Eventbrite address (hurry.eventbrite.url)")) +
      "/v3/events/search/" +
      "?location.latitude=" + lat + "&location.longitude=" + lng +
      "&location.within=" + radius +
      "&start_date.range_start=" + utcFormat().format(Date()) +
      "&expand=venue&token=" + token)
    .build()

  /**
   * Returns a stream that loads the events near the given coordinates. Nothing is requested until
   * it is subscribed.
   */
  fun fetchEvents(lat: Double, lng: Double): Maybe<List<Discoverer.Event2>> = Maybe.fromCallable {
    val response = client.newCall(buildRequest(lat, lng)).execute()
    if (!response.isSuccessful) {
      response.close()
      throw IOException("Unexpected code $response")
    }
    parseEvents(response.body()!!.string())
  }

  /** A missing or bad field drops only that event; the others keep the response order. */
  fun parseEvents(json: String): List<Discoverer.Event2> {
    val jsonEvents = JSONObject(json).getJSONArray("events")
    val events = ArrayList<Discoverer.Event2>()
    val format = utcFormat()
    for (index in 0 until jsonEvents.length()) {
      try {
        val event = jsonEvents.getJSONObject(index)
        val description = event.optJSONObject("description")?.text("text")
        val logo = event.optJSONObject("logo")?.text("url")
        val city = event.optJSONObject("venue")?.optJSONObject("address")?.text("city")
        events.add(Discoverer.Event2(
          name = event.getJSONObject("name").getString("text"),
          description = description,
          time = format.parse(event.getJSONObject("start").getString("utc"))!!.time,
          location = city,
          image = logo,
          url = event.text("url"),
          source = Discoverer.Event2.DiscoverySource.EVENTBRITE
        ))
      } catch (e: Exception) {
        // events with missing or malformed fields are skipped
      }
    }
    return events
  }
}

/** The string under name, or null when it is missing or JSON null. */
internal fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)
