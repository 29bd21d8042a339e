/*
 * Collects upcoming events from the device calendar, Eventbrite, Ticketmaster and a remote feed,
 * merges events whose names share a prefix, drops those containing filter words, and orders the
 * rest by a partly random score. discover does all fetching with blocking calls inside one Maybe
 * and stores the result in cachedEvents, which later calls return until clearCache runs.
 * calendarEvents reads the calendar provider and expands recurring entries, and discover only
 * reads it when READ_CALENDAR is granted.
 */
package com.solvino.hurry.model.annotation

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.provider.CalendarContract
import io.reactivex.Maybe
import com.count.dowsan.R
import com.solvino.hurry.model.entity.EventType
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.ui.calendar.CalendarFragment
import com.solvino.hurry.utils.ColorUtils.INSTANCE as ColorUtils
import com.solvino.hurry.utils.api.EventbriteApi
import com.solvino.hurry.utils.api.FeedApi
import com.solvino.hurry.utils.api.LocationHelper
import com.solvino.hurry.utils.api.TicketmasterClient
import com.solvino.hurry.utils.truncateAt
import java.io.Serializable
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.dmfs.rfc5545.DateTime
import org.dmfs.rfc5545.recur.RecurrenceRule

class Discoverer(
  val context: Context,
  private val data: BaseEventDao,
  val contentResolver: ContentResolver,
  private val random: Random
) {
  /**
   * Words loaded from a resource; groupAndRank drops events containing any of them.
   */
  private val bannedWords = context.resources.getStringArray(R.array.discoverFilterWords)
  /**
   * Null means the next discover call fetches every source again.
   */
  private var cachedEvents: List<Event2>? = null

  /** Pick the name from the siblings that should be used for the whole group */
  private fun pickEvent(list: List<Event2>): Event2 {
    // Takes the first event, which is the earliest once groupAndRank has sorted a group, and
    // rewrites its name in place with truncateAt.
    return list[0].apply {
      name = name.truncateAt('(', '-').trim()
    }
  }

  fun clearCache() {
    cachedEvents = null
  }

  private fun List<Event2>.dedupe(): List<Event2> {
    val set = HashSet<Long>()
    // HashSet.add returns false for a time already seen, so times 5, 5, 9 leave two events.
    return this.filter { set.add(it.time) }
  }

  /**
   * Fixed bonuses plus a random 0 to 19; a feed concert scores 17 plus the random part.
   */
  private fun score(event: Event2, seed: Long): Float {
    var score = 0f

    if (event.url?.contains("ticketmaster") == true) {
      score += 7
    }
    if (event.getType() == EventType.CONCERT) {
      score += 5
    }
    if (event.getType() == EventType.BIRTHDAY) {
      score += 5
    }
    if (event.getType() == EventType.CONVENTION) {
      score += 5
    }
    if (event.source == Event2.DiscoverySource.FEED) {
      score += 12
    }
    if (event.source == Event2.DiscoverySource.CALENDAR) {
      score += 6
    }

    // Reseeding from time and seed makes the random part repeatable, so the sort sees one stable
    // score per event.
    random.setSeed(event.time * seed)
    score += random.nextInt(20)

    return score
  }

  /** Take the list of events and combine all the ones with similar names */
  private fun List<Event2>.groupAndRank(): List<Event2> {
    val groupedEvents = HashMap<String, ArrayList<Event2>>()

    // First group by the names that are similar
    this.forEach {
      val name = try {
        // The key is the lowercased first eight characters, or length minus one for shorter names:
        // "Jazz Night Live" keys as "jazz nig". An empty name gives an end index of -1, so
        // substring throws and the event is dropped.
        it.name.substring(0, Math.min(9, it.name.length) - 1).toLowerCase()
      } catch (e: Exception) {
        null
      }

      if (name != null) {
        if (!groupedEvents.containsKey(name)) {
          groupedEvents[name] = ArrayList()
        }

        groupedEvents[name]?.add(it)
      }
    }

    // Now take those grouped events and
    // sort by date, and choose the first name
    val mappedEvents = ArrayList(groupedEvents.map {
      // Siblings include the representative itself; the stable sort keeps insertion order among
      // equal times.
      val events = it.value.also { if (it.size > 1) it.sortBy { it.time } }
      pickEvent(events).apply {
        siblings = events
      }
    })

    // Now filter out words
    val now = System.currentTimeMillis()
    val filteredEvents = ArrayList(mappedEvents.filter { event ->
      bannedWords.none {
        // A filter word matches only after a space, so one at the very start of the text does not.
        event.name.contains(" $it", ignoreCase = true) || (event.description?.contains(" $it", ignoreCase = true) ?: false)
      }
    })

    // Now dedupe the siblings
    val finished = ArrayList(filteredEvents.map {
      // Groups are time-sorted, so dedupe keeps the first-added event for each repeated timestamp,
      // including the representative.
      if (it.siblings != null && it.siblings!!.size > 1) {
        it.siblings = it.siblings!!.dedupe()
      }
      it
    })

    // Now sort them all.
    return ArrayList(finished.sortedByDescending { score(it, now) })
  }

  /** The name the presenters call [discover] by. */
  fun getDiscoverEvents(): Maybe<List<Event2>> = discover()

  /**
   * Calendar events are added first and each later source is inserted at index 0, so the list runs
   * feed, Ticketmaster, Eventbrite, calendar, which decides the representative when times tie.
   */
  fun discover(): Maybe<List<Event2>> = Maybe.fromCallable(Callable {
    if (cachedEvents != null) {
      return@Callable cachedEvents
    } else {
      val events = ArrayList<Event2>()

      // A location failure gives null, which skips only Eventbrite and Ticketmaster.
      val lastLocation = try {
        LocationHelper.INSTANCE.getLastLocation(context).blockingGet()
      } catch (e: Exception) {
        null
      }

      // Calendar events
      if (LocationHelper.PermissionHelper.hasPermission(context, Manifest.permission.READ_CALENDAR)) {
        val calendarEvents = calendarEvents().blockingGet()
        calendarEvents.filter { it.time > System.currentTimeMillis() }.forEach {
          events.add(Event2(
            name = it.name,
            description = context.resources.getString(R.string.this_is_an_event_from_your_calendar),
            time = it.time,
            location = it.location,
            source = Event2.DiscoverySource.CALENDAR
          ))
        }
      }

      // Eventbrite
      if (lastLocation != null) {
        try {
          // A failing source is printed and skipped so the others still run.
          events.addAll(0, EventbriteApi.fetchEvents(
            lastLocation.latitude.round2(),
            lastLocation.longitude.round2()
          ).blockingGet())
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      // Ticketmaster
      if (lastLocation != null) {
        try {
          events.addAll(0, TicketmasterClient.fetchEvents(
            lastLocation.latitude.round2(),
            lastLocation.longitude.round2()
          ).blockingGet())
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      // Feed
      try {
        val feedEvents = FeedApi.fetchEvents().blockingGet()
        events.addAll(0, feedEvents)
      } catch (e: Exception) {
        e.printStackTrace()
      }

      // And then finally group all the ones with similar names
      cachedEvents = events.groupAndRank()

      // Add some colors
      cachedEvents?.forEachIndexed { index, event ->
        val gradient = ColorUtils.defaultGradients[index % ColorUtils.defaultGradients.size]
        // Colors cycle through the default gradients by position.
        event.color = ColorUtils.blendColors(gradient.first, gradient.second, 0.5f)
      }

      return@Callable cachedEvents
    }
  })


  /** Round to 2dp */
  private fun Double.round2(): Double {
    // Math.round rounds halves up: 51.50735 gives 5151, so 51.51; -0.125 gives -12, so -0.12.
    return Math.round(this * 100) / 100.0
  }

  /**
   * Callers must hold READ_CALENDAR themselves; discover checks it first.
   */
  @SuppressLint("MissingPermission")
  fun calendarEvents(): Maybe<List<CalendarFragment.CalendarEntry>> = Maybe.fromCallable(Callable {
    val uri = CalendarContract.Events.CONTENT_URI
    val cur = contentResolver.query(uri, arrayOf(
      CalendarContract.Events.DTSTART, // 0
      CalendarContract.Events.TITLE, // 1
      CalendarContract.Events.EVENT_LOCATION, // 2
      CalendarContract.Events.DISPLAY_COLOR, // 3
      CalendarContract.Events.RRULE, // 4
      CalendarContract.Events.EVENT_TIMEZONE, // 5
      CalendarContract.Events.ALL_DAY // 6
    ), null, null, CalendarContract.Events.DTSTART + " ASC")

    val output = ArrayList<CalendarFragment.CalendarEntry>()
    val estimatedStart = System.currentTimeMillis()
    // Recurrences expand from their first start to four years from now, so past occurrences are
    // included.
    val estimatedEnd = estimatedStart + TimeUnit.DAYS.toMillis(365 * 4)
    val phoneTz = TimeZone.getDefault()

    while (cur != null && cur.moveToNext()) {
      val title = cur.getString(1)
      val start = cur.getLong(0)
      val location = cur.getString(2)
      val color = cur.getInt(3)
      val rule = cur.getString(4)
      val allDay = cur.getInt(6) == 1
      // Only all-day entries with a zone are shifted, by the event's raw offset minus the phone's,
      // ignoring daylight saving: a UTC entry on a UTC+2 phone moves 7,200,000 ms earlier.
      val tzOffset = if (cur.getString(5) == null || !allDay) {
        0
      } else TimeZone.getTimeZone(cur.getString(5)).rawOffset - phoneTz.rawOffset

      try {
        if (rule != null) {
          // A rule that fails to parse or iterate lands in the catch, which still adds one entry
          // at the start time.
          val rule = RecurrenceRule(rule)
          val iterator = rule.iterator(DateTime(start))
          while (iterator.hasNext()) {
            val next = iterator.nextDateTime().timestamp
            // This break is the only bound for rules with no end.
            if (next > estimatedEnd) break
            output.add(CalendarFragment.CalendarEntry(title ?: "", next + tzOffset, location ?: "", color))
          }
        } else {
          output.add(CalendarFragment.CalendarEntry(title ?: "", start + tzOffset, location ?: "", color))
        }
      } catch (e: Exception) {
        e.printStackTrace()
        // Some error happened, but we definitely want the event to exist
        // so add it without the recurrence
        output.add(CalendarFragment.CalendarEntry(title ?: "", start + tzOffset, location ?: "", color))
      }
    }
    cur?.close()

    // Sort so they are nice and ordered
    return@Callable output.sortedBy { it.time }
  })

  /**
   * name, siblings and color are rewritten by groupAndRank and discover on cached instances.
   */
  data class Event2(
    var name: String,
    val description: String? = null,
    val time: Long,
    val location: String? = null,
    var image: String? = null,
    val url: String? = null,
    var siblings: List<Event2>? = null,
    var color: Int = Color.RED,
    val source: DiscoverySource,
    private val type: EventType? = null
  ) : Serializable {
    fun getType(): EventType {
      // An explicit type wins, otherwise the first matching fragment decides: "Birthday Party" is
      // BIRTHDAY, "Summer Festival Day" is CONCERT, and any space-preceded word starting with
      // "con" gives CONVENTION.
      return type ?: when {
        name.toLowerCase().contains("birthday") -> EventType.BIRTHDAY
        name.toLowerCase().contains(" con") -> EventType.CONVENTION
        name.toLowerCase().contains("tour") -> EventType.CONCERT
        name.toLowerCase().contains("live") -> EventType.CONCERT
        name.toLowerCase().contains("festival") -> EventType.CONCERT
        name.toLowerCase().contains(" day") -> EventType.HOLIDAY
        name.toLowerCase().contains("party") -> EventType.PARTY
        name.toLowerCase().contains("football") -> EventType.SPORT
        source == DiscoverySource.TICKETMASTER -> EventType.CONCERT
        else -> EventType.OTHER
      }
    }

    // The other names the screens read these fields by.
    val title: String get() = name
    val imageUrl: String? get() = image
    val photoUrl: String? get() = image
    val timestamp: Long get() = time
    // After grouping this includes the event itself.
    val nearbyEvents: List<Event2>? get() = siblings
    val websiteUrl: String? get() = url
    val notes: String? get() = description

    enum class DiscoverySource {
      TICKETMASTER,
      EVENTBRITE,
      CALENDAR,
      FEED
    }
  }
}

/** Lowercases with the device's locale, like the Java toLowerCase() these names were written for. */
private fun String.toLowerCase(): String = lowercase(java.util.Locale.getDefault())
