package com.solvino.hurry.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import io.reactivex.Maybe
import com.count.dowsan.R
import com.solvino.hurry.background.ActionReceiver
import com.solvino.hurry.background.NotificationReceiver
import com.solvino.hurry.model.annotation.UnitFormatter.INSTANCE as UnitFormatter
import com.solvino.hurry.model.annotation.subscribeOnIoObserveOnMain
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.NotificationType
import com.solvino.hurry.model.entity.UnitType
import com.solvino.hurry.ui.events.EventsActivity
import com.solvino.hurry.ui.views.MiniGame
import com.solvino.hurry.widgets.EventWidget
import io.reactivex.functions.Consumer
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

object EventNotifier {

  val upcomingKey = "upcoming"
  val stickyKey = "sticky"
  /**
   * Notification id shared by every sticky summary.
   */
  val stickyId = -1

  /**
   * Each comparison holds an amount per time unit, the length of that time unit in seconds
   * and the sentence the scaled amount is filled into.
   */
  private val comparisons = arrayOf(
    TimeComparison(250, MiniGame.minute(), "That's the amount of time it takes for %s babies to be born into the world."),
    TimeComparison(600, MiniGame.minute(), "That's the amount of time it takes for Oprah to make $%s."),
    TimeComparison(83, MiniGame.minute(), "That's the amount of time it takes for a heart to pump %s gallons."),
    TimeComparison(18055, MiniGame.minute(), "There will be %s matches on Tinder between now and then."),
    TimeComparison(400, MiniGame.minute(), "During that time %s hours of video will be uploaded to YouTube."),
    TimeComparison(7, MiniGame.minute(), "While you wait there will be %s new articles on Wikipedia."),
    TimeComparison(1, MiniGame.minute(), "During that time your blood will travel %s times around your body."),
    TimeComparison(15, MiniGame.day(), "An average person will laugh %s times before then."),
    TimeComparison(6, MiniGame.year(), "Your hair will grow %s inches by then."),
    TimeComparison(1, MiniGame.day(), "A Hummingbird will consume %s times its body weight during that time."),
    TimeComparison(10, MiniGame.day(), "There will be about %s earthquakes around the world until then."),
    TimeComparison(18000000, MiniGame.day(), "There will be %s birthdays around the world during that time."),
    TimeComparison(190000000, MiniGame.day(), "%s chicken eggs will be laid before then."),
    TimeComparison(1, MiniGame.hour(), "That's just enough time to watch %s episodes of Game of Thrones."),
    TimeComparison(412, MiniGame.year(), "That's about the time it takes a snail to travel %s km."),
    TimeComparison(60, MiniGame.minute(), "That's about %s seconds."),
    TimeComparison(12, MiniGame.hour(), "You could cook %s soft boiled eggs by then."),
    TimeComparison(1.22f, MiniGame.day(), "You could watch Harry Potter %s times."),
    TimeComparison(15, MiniGame.minute(), "You will blink %s times by then."),
    TimeComparison(54000000f, MiniGame.day(), "That's about the time it takes Americans to eat %s hot dogs."),
    TimeComparison(4, MiniGame.day(), "You could fly between LA and New York %s times.")
  )

  fun postNotification(
    context: Context,
    notificationManager: NotificationManager,
    events: List<Event>,
    channel: String,
    priority: Int,
    ongoing: Boolean,
    mute: Boolean
  ) {
    NotificationReceiver.createNotificationChannels(context)
    NotificationPoster(channel, notificationManager, events).let {
      buildNotification(context, events, channel, priority, ongoing, mute)
          .subscribeOnIoObserveOnMain()
          .subscribe(it)
    }
  }

  /**
   * Build a notification based on all the things.
   */
  private fun buildNotification(
    context: Context,
    list: List<Event>,
    channel: String,
    priority: Int,
    ongoing: Boolean,
    mute: Boolean
  ): Maybe<Notification> {
    return Maybe.fromCallable(NotificationBuilder(
        context, priority, ongoing, channel, list, mute
    ))
  }

  private class NotificationBuilder(
    private val context: Context,
    private val priority: Int,
    private val ongoing: Boolean,
    private val channel: String,
    private val events: List<Event>,
    private val mute: Boolean
  ) :
      Callable<Notification> {
    override fun call(): Notification {
      return build()
    }

    fun build(): Notification {
      val builder = NotificationCompat.Builder(context)
          .setPriority(priority)
          .setColor(context.resources.getColor(R.color.red))
          .setAutoCancel(!ongoing)
          .setChannelId(channel)
          .setOngoing(ongoing)
          .setOnlyAlertOnce(ongoing)
          .setSmallIcon(R.drawable.hurry_white_24dp)

      // A single event gets its own actions, icon, colour and open intent. Any other count,
      // including zero, gets an inbox summary that lists one timing line per event.
      if (events.size == 1) {
        val event = events[0]
        // The mute action is offered only when the notification is not ongoing and mute is set.
        val muteIntent = if (ongoing || !mute) null else PendingIntent.getBroadcast(context, 1, ActionReceiver.createMuteIntent(context, event), PendingIntent.FLAG_UPDATE_CURRENT)
        // Request codes 1 and 2 keep the share and mute broadcasts from being treated as the same
        // PendingIntent.
        val shareIntent = PendingIntent.getBroadcast(context, 2, ActionReceiver.createShareIntent(context, event), PendingIntent.FLAG_UPDATE_CURRENT)
        ActionReceiver.addLinkAction(context, builder, event)
        builder.addAction(R.drawable.ic_share_black_24dp, context.resources.getString(R.string.share), shareIntent)
        if (muteIntent != null) builder.addAction(R.drawable.ic_notifications_off_black_24dp, context.resources.getString(R.string.mute_event), muteIntent)
        builder.setLargeIcon(EventImages.INSTANCE.createIconBitmap(event,
            UnitFormatter.describeUnits(event, event.nextTime < System.currentTimeMillis()).third))
        builder.setContentText(ScreenUtils.dateFormat.format(Date(event.nextTime)))
        builder.setContentTitle(EventNotifier.describeTiming(context, event))

        // show our special time comparison if english and long time
        if (arrayOf(Locale.UK, Locale.US, Locale.ENGLISH)
                .contains(Locale.getDefault()) &&
            event.notification != NotificationType.STICKY &&
            event.nextTime >= System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)
        ) {
          builder.setStyle(NotificationCompat.BigTextStyle().bigText("" + EventNotifier.pickSentence(event)))
          builder.setSubText(ScreenUtils.dateFormat.format(Date(event.nextTime)))
        }
        builder.setColor(ColorUtils.INSTANCE.blendColors(event.getGradient().second, event.getGradient().first, 0.5f))
        // A request code taken from the event id keeps each event's open intent separate under
        // FLAG_UPDATE_CURRENT.
        builder.setContentIntent(PendingIntent.getActivity(context, event.id.hashCode(), EventWidget
            .helper
            .createEventIntent(context, event),
            PendingIntent.FLAG_UPDATE_CURRENT))
      } else {
        builder.setContentTitle(context.resources.getString(R.string.sticky_events))
        builder.setContentIntent(PendingIntent.getActivity(context, 1, Intent(context, EventsActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT))
        val inbox = NotificationCompat.InboxStyle()
        for (event in events) {
          inbox.addLine(EventNotifier.describeTiming(context, event))
        }
        inbox.setSummaryText(context.resources.getString(R.string.amount_events, events.size))
        inbox.setBigContentTitle(context.resources.getString(R.string.sticky_events))
        builder.setStyle(inbox)
      }

      builder.setDefaults(Notification.DEFAULT_ALL)
      return builder.build()
    }

  }

  private class NotificationPoster(
    private val channel: String,
    private val manager: NotificationManager,
    private val events: List<Event>
  ) : Consumer<Notification> {


    override fun accept(o: Notification) {
      show(o)
    }

    fun show(notification: Notification) {
      // The sticky channel always uses the fixed id stickyId, so each post replaces the previous
      // summary. Other channels key by the first event's id hash, which is the id
      // cancelNotification removes. The list must not be empty here.
      if (channel == stickyKey)
        manager.notify(stickyId, notification)
      else
        manager.notify(events[0].id.hashCode(), notification)
    }
  }


  fun describeTiming(context: Context, event: Event): String {
    val now = System.currentTimeMillis()
    val nextTime = event.nextTime;
    val beforeEvent = nextTime < now
    val contextResources = context.resources
    val formattedDate = UnitFormatter.describeUnits(event, beforeEvent)
    val value = formattedDate.third
    val unit = formattedDate.first

    val today = event.getNextTime(now - TimeUnit.MINUTES.toMillis(10))
    // Within ten minutes either side of the occurrence found from ten minutes ago, the event is
    // reported as due rather than counted in units.
    if (Math.abs(now - today) < TimeUnit.MINUTES.toMillis(10)) {
      return contextResources.getString(R.string.its_time_for_event, event.name)
    }

    // Order matters. The today case is checked before the direction of time, tomorrow only ahead
    // of the event, and past cases come before future ones. Any other unit gives an empty string.
    return when {
      value == 0 && unit == UnitType.DAYS -> contextResources.getString(R.string.event_is_today,
          event.name) + " (" + ScreenUtils.timeFormat.format(event.time) + ")"
      !beforeEvent && value == 1 && unit == UnitType.DAYS -> contextResources.getString(R.string.event_tomorrow,
          event.name)
      beforeEvent && unit == UnitType.DAYS -> contextResources.getString(
          R.string.event_amount_days_ago, event.name, value)
      beforeEvent && unit == UnitType.WEEKS -> contextResources.getString(
          R.string.event_amount_weeks_ago, event.name, value)
      beforeEvent && unit == UnitType.MONTHS -> contextResources.getString(
          R.string.event_amount_months_ago, event.name, value)
      unit == UnitType.DAYS -> contextResources.getString(R.string.event_in_amount_days,
          event.name, value)
      unit == UnitType.WEEKS -> contextResources.getString(R.string.event_in_amount_weeks,
          event.name, value)
      unit == UnitType.MONTHS -> contextResources.getString(R.string.event_in_amount_months,
          event.name, value)
      else -> ""
    }
  }

  fun cancelNotification(context: Context, event: Event) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Must match the id show() uses for a non-sticky notification.
    notificationManager.cancel(event.id.hashCode())
  }

  private fun pickSentence(event: Event): String {
    // Math.random() is below 1, so the index stays between 0 and size - 1.
    val index = Math.floor(Math.random() * comparisons.size).toInt()
    val comparison = comparisons[index]
    // Whole seconds, truncated. This is only reached when the event is at least three days ahead,
    // so it is positive.
    val timeDiffSeconds = (event.nextTime - System.currentTimeMillis()) / 1000

    return comparison.format(timeDiffSeconds)
  }

  private fun MiniGame.Companion.minute() = MiniGame.SECONDS_PER_MINUTE
  private fun MiniGame.Companion.hour() = MiniGame.SECONDS_PER_HOUR
  private fun MiniGame.Companion.day() = MiniGame.SECONDS_PER_DAY
  private fun MiniGame.Companion.year() = MiniGame.SECONDS_PER_YEAR

  class TimeComparison(
    private val scale: Float,
    private val divisor: Int,
    private val template: String
  ) {

    /**
     * Lets whole-number rates be written without a float suffix.
     */
    constructor(scale: Int, divisor: Int, template: String) : this(scale.toFloat(), divisor, template)

    fun format(time: Long): String {
      // Scales the seconds left to the comparison's units. For example, time 259200, scale 15 and
      // divisor 86400 give 45.
      val value = (time * scale / (divisor * 1.0f))
      // Larger values are rounded to a readable size. For example, 1600000 gives "2 million",
      // 123456 gives "100,000", 45678 gives "50,000", 4321 gives "4,000", 437 gives "450", and
      // anything under 200 is cut to a whole number.
      if (value >= 1) {
        if (value >= 1_000_000_000) {
          return String.format(template, "${Math.round(value / 1_000_000_000f)} billion")
        } else if (value >= 1_000_000) {
          return String.format(template, "${Math.round(value / 1_000_000f)} million")
        } else if (value >= 100_000) {
          return String.format(template,
              "${NumberFormat.getIntegerInstance().format(Math.round(value / 100_000f) * 100_000)}")
        } else if (value >= 10_000) {
          return String.format(template,
              "${NumberFormat.getIntegerInstance().format(Math.round(value / 10_000f) * 10_000)}")
        } else if (value >= 1_000) {
          return String.format(template,
              "${NumberFormat.getIntegerInstance().format(Math.round(value.toInt() / 1_000f) * 1_000)}")
        } else if (value >= 200) {
          return String.format(template, "${NumberFormat.getIntegerInstance().format(Math.round(value.toInt() / 50f) * 50)}")
        }
        return String.format(template, "${NumberFormat.getIntegerInstance().format(value.toInt())}")
      } else {
        val formatter = NumberFormat.getNumberInstance()
        formatter.roundingMode = RoundingMode.DOWN
        formatter.maximumFractionDigits = 1
        if (formatter.format(value) == "0") {
          formatter.maximumFractionDigits = 3
          return String.format(template, "${formatter.format(value)}")
        } else return String.format(template, "${formatter.format(value)}")
      }
    }

  }

}
