/*
 * Holds one countdown event, made parcelable by @Parcelize, and turns its stored time plus a
 * recurrence rule into the next occurrence. nextTime calls getNextTime with the current clock, and
 * timeUntil, timeSince and the corrected pairs all read nextTime, so each read recomputes against
 * the clock. The companion's getTimeUntil splits a millisecond gap into days, hours, minutes and
 * seconds, and getCorrectedTimeUntil builds on it. Colors fall back to ColorUtils or fixed
 * defaults, and link pulls the first URL-like text out of notes.
 */
package com.solvino.hurry.model.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.solvino.hurry.model.annotation.FieldOnly
import com.solvino.hurry.utils.ColorUtils
import kotlinx.android.parcel.Parcelize
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

@Parcelize
data class Event(
    var id: String = "",
    var name: String = "",
    var time: Long = 0L,
    var added: Long = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var type: EventType = EventType.OTHER,
    var photos: PhotoType = PhotoType.WEB,
    @FieldOnly var photoUri: Uri? = Uri.EMPTY,
    var notification: NotificationType = NotificationType.SOME,
    var recurType: RecurType? = RecurType.NONE,
    var customRecurDays: Int? = 1,
    var recurAnnualType: RecurAnnualType? = RecurAnnualType.FIRST,
    var recurAnnualMonth: RecurAnnualMonth? = RecurAnnualMonth.EVERY,
    var recurAnnualWeekday: RecurAnnualWeekday? = RecurAnnualWeekday.MONDAY,
    var startColor: Int? = null,
    var endColor: Int? = null,
    var opacity: Int? = DEFAULT_OPACITY,
    var notes: String? = "",
    var deleted: Boolean = false,
    var textColor: Int? = null,
    var units: UnitType? = UnitType.DAYS,
    var notificationDaysBefore: Int = 3
) : Parcelable {

  // Events are identified by their id alone
  override fun equals(other: Any?): Boolean {
    if (other is Event) {
      return id == other.id
    }
    return false
  }

  /**
   * Matches equals, so two events with the same id but different fields collapse to one entry in
   * hash sets and maps.
   */
  override fun hashCode(): Int {
    return id.hashCode()
  }

  val timeUntil: TimeUntil
    get() = getTimeUntil(nextTime)

  val timeSince: TimeUntil
    get() = getTimeUntil(nextTime, true)

  val correctedTimeUntil: Pair<Int, Int>
    get() = getCorrectedTimeUntil(nextTime)

  val correctedTimeSince: Pair<Int, Int>
    get() = getCorrectedTimeUntil(nextTime, true)

  /**
   * With no textColor set, falls back to opaque white in ARGB.
   */
  val colorForText: Int
    get() = textColor ?: 0xFFFFFFFF.toInt()

  val nextTime: Long
    get() = getNextTime(System.currentTimeMillis())

  /**
   * Returns time itself when there is no recurrence or time is already after mustBeAfter; a null
   * recurType reaches the when's else branch and also returns time.
   */
  fun getNextTime(mustBeAfter: Long): Long {
    if (recurType == RecurType.NONE || time > mustBeAfter) return time

    if (recurType == RecurType.ANNUAL) {
      val calendar = Calendar.getInstance()
      calendar.setTimeInMillis(time)
      // Steps one day at a time, keeping the time of day, until the date is after mustBeAfter and
      // also fits the annual rule.
      while (calendar.timeInMillis <= mustBeAfter || !doesSatisfyAnnualRepeat(calendar)) {
        calendar.add(Calendar.DAY_OF_YEAR, 1)
      }
      return calendar.timeInMillis
    }

    val calendar = Calendar.getInstance()
    calendar.setTimeInMillis(time)
    // Adds whole steps until strictly past mustBeAfter, e.g. MONTH from Jan 1 with mustBeAfter Mar
    // 15 goes Feb 1, Mar 1, Apr 1.
    while (calendar.timeInMillis <= mustBeAfter) {
      when (recurType) {
        RecurType.WEEK -> calendar.add(Calendar.WEEK_OF_YEAR, 1)
        RecurType.TWO_WEEK -> calendar.add(Calendar.WEEK_OF_YEAR, 2)
        RecurType.MONTH -> calendar.add(Calendar.MONTH, 1)
        RecurType.YEAR -> calendar.add(Calendar.YEAR, 1)
        RecurType.CUSTOM -> calendar.add(Calendar.DAY_OF_YEAR, customRecurDays ?: 1)
        RecurType.CUSTOM_MONTHS -> calendar.add(Calendar.MONTH, customRecurDays ?: 1)
        else -> return time
      }
    }
    return calendar.timeInMillis
  }

  /**
   * All three annual fields must be non-null, the weekday must match, and the month must match
   * unless it is EVERY.
   */
  private fun doesSatisfyAnnualRepeat(calendar: Calendar): Boolean {
    if (recurAnnualMonth == null || recurAnnualWeekday == null || recurAnnualType == null) return false

    if (calendar.get(Calendar.DAY_OF_WEEK) != recurAnnualWeekday!!.calendarWeekday) return false
    if (recurAnnualMonth != RecurAnnualMonth.EVERY && recurAnnualMonth!!.calendarMonth != calendar.get(
            Calendar.MONTH
        )
    ) {
      return false
    }

    // Moves a copy to the recurAnnualType's nth such weekday of the same month and checks that it
    // lands on this day, e.g. for FIRST Monday a Monday on the 8th fails because the copy lands on
    // the 1st.
    val tentativeTime = Calendar.getInstance()
    tentativeTime.timeInMillis = calendar.timeInMillis
    tentativeTime.set(Calendar.DAY_OF_WEEK, recurAnnualWeekday!!.calendarWeekday)
    tentativeTime.set(Calendar.DAY_OF_WEEK_IN_MONTH, recurAnnualType!!.calendarNth)
    if (tentativeTime.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) {
      return false
    }

    return true
  }

  fun hasLocation(): Boolean {
    // A coordinate of exactly 0.0 on either axis counts as no location, matching the constructor
    // defaults.
    return latitude != 0.0 && longitude != 0.0
  }

  fun getImageOpacity(): Int {
    return opacity ?: DEFAULT_OPACITY
  }

  /**
   * Both custom colors are needed; if either is null, ColorUtils picks a gradient from the id.
   */
  fun getGradient(): Pair<Int, Int> {
    return if (startColor != null && endColor != null) {
      Pair(startColor!!, endColor!!)
    } else {
      ColorUtils.INSTANCE.getGradient(id, ColorUtils.INSTANCE.defaultGradients)
    }
  }

  fun hasRepeat(): Boolean {
    return recurType != null && recurType != RecurType.NONE
  }

  fun getColor(): Int {
    return getGradient().first
  }

  val link: String?
    get() {
      val notes = this.notes
      if (notes != null) {
        val regex = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)"
        val pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL)
        val matcher = pattern.matcher(notes)
        if (matcher.find()) {
          return matcher.group()
        }
      }
      return null
    }

  fun isPast(): Boolean {
    // For NONE or null recurrence this compares the stored time with now.
    return nextTime < System.currentTimeMillis()
  }

  companion object {
    /**
     * Serves both as the constructor default and as the fallback in getImageOpacity.
     */
    val DEFAULT_OPACITY = 75

    fun getTimeUntil(time: Long, since: Boolean = false): TimeUntil {
      // since flips the sign and negative gaps clamp to zero; ceil rounds part seconds up, e.g.
      // 90061.2 s becomes 90062 = 1 day, 1 h, 1 min, 2 s.
      val rawDifference = Math.max(0.0, (if (since) -1 else 1) * ((time - System.currentTimeMillis()) / 1000.0))
      val secondsUntil = Math.ceil(rawDifference)
      val days = secondsUntil.toLong().split(86400)
      val hours = days.second.split(3600)
      val minutes = hours.second.split(60)

      return TimeUntil(
          days = days.first.toInt(),
          hours = hours.first.toInt(),
          minutes = minutes.first.toInt(),
          seconds = minutes.second.toInt()
      )
    }

    fun getCorrectedTimeUntil(time: Long, since: Boolean = false): Pair<Int, Int> {
      val timeUntil = getTimeUntil(time, since)

      // Both ends are cut to local midnight so days counts calendar dates crossed, not 24-hour
      // blocks.
      val startCalendar = Calendar.getInstance()
      startCalendar.timeInMillis = System.currentTimeMillis()
      startCalendar.set(Calendar.HOUR_OF_DAY, 0)
      startCalendar.set(Calendar.MINUTE, 0)
      startCalendar.set(Calendar.SECOND, 0)
      startCalendar.set(Calendar.MILLISECOND, 0)

      val finishingCalendar = Calendar.getInstance()
      finishingCalendar.timeInMillis = time
      finishingCalendar.set(Calendar.HOUR_OF_DAY, 0)
      finishingCalendar.set(Calendar.MINUTE, 0)
      finishingCalendar.set(Calendar.SECOND, 0)
      finishingCalendar.set(Calendar.MILLISECOND, 0)

      // Rounding absorbs 23- or 25-hour days at clock changes, e.g. 23/24 rounds to 1.
      val days = Math.round((finishingCalendar.timeInMillis - startCalendar.timeInMillis) * (if (since) -1 else 1) / TimeUnit.DAYS.toMillis(1).toFloat())

      // Hours come from the exact gap's remainder and round up only past 30 minutes, so 2 h 31 min
      // gives 3 but 2 h 30 min gives 2.
      return Pair(days, if (timeUntil.minutes > 30) timeUntil.hours + 1 else timeUntil.hours)
    }

    /**
     * Quotient and remainder, used to peel off days, hours and minutes in turn.
     */
    private fun Long.split(mod: Long): Pair<Long, Long> {
      return Pair(this / mod, this % mod)
    }
  }
}
