/*
 * Shows event notifications at most once per 20 hours and keeps a daily alarm aimed at this
 * receiver. The alarm from scheduleDailyAlarm, boot and package-replaced broadcasts all arrive at
 * onReceive. onReceive re-arms the alarm first, refreshes the sticky notification, and then checks
 * the last-sent time kept in default shared preferences. If that time allows it, onReceive picks
 * active events with shouldNotify and the user's day limit and posts each one to the upcoming
 * channel. createNotificationChannels registers that channel and the sticky channel that
 * EventNotifier posts to.
 */
package com.solvino.hurry.background

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import com.count.dowsan.R
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.NotificationType
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.EventNotifier
import com.solvino.hurry.utils.FileLogger
import com.solvino.hurry.utils.Prefs
import java.util.Calendar

/** Works out which event notifications should be displayed and displays them. */
class NotificationReceiver : BroadcastReceiver() {

    /**
     * Each of these is filled by the injector call at the start of onReceive, so nothing may use
     * them before that call.
     */
    lateinit var data: BaseEventDao
    lateinit var notificationManager: NotificationManager
    lateinit var logger: FileLogger
    /**
     * Holds the wall-clock millis of the last batch of notifications, and isNotificationDue
     * compares the current time against it.
     */
    private val lastNotificationKey = "notificationTime"

    override fun onReceive(context: Context, intent: Intent) {
        // Injection has to run first because the lateinit fields below would throw if read before
        // it.
        App.appComponentLazy.value.injector().inject(this)
        logger.log("Notification receiver started")

        // schedule it to run again each day
        scheduleDailyAlarm(context)

        // After a reboot or an app update, the only job is re-arming the alarm above, so no
        // notifications go out on these broadcasts.
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED ||
                intent.action == Intent.ACTION_BOOT_COMPLETED) {
            return
        }

        // The sticky notification is refreshed on every alarm, even when the once-a-day check
        // below stops the rest.
        StickyNotificationReceiver.show(context)

        // only send out notifications once a day
        if (!isNotificationDue(context)) {
            return
        }

        // The time is stored before posting, so another broadcast within 20 hours posts nothing
        // even if this run fails partway.
        setLastNotificationTime(context)

        val events = data.observeActiveEvents().blockingFirst()
        // A limit of 0 lets every event through; with a limit of 30, only events whose first
        // correctedTimeUntil component is 30 or less pass.
        val limit = Integer.parseInt(Prefs.INSTANCE.getString(context, Prefs.INSTANCE.notificationLimit))

        events.filter { shouldNotify(context, it) }
                .filter { limit == 0 || it.correctedTimeUntil.first <= limit }
                .forEach {
                    // Each event gets its own call with a one-element list, posted muted with
                    // priority 0.
                    EventNotifier.postNotification(
                            context,
                            notificationManager,
                            listOf(it),
                            EventNotifier.upcomingKey,
                            0,
                            ongoing = false,
                            mute = true
                    )
                }
    }

    /**
     * Events whose nextTime is still ahead are judged by days until, and past events by days
     * since. For past events, only the ALL and SOME types fire, and only at 100, 365 or 1000.
     */
    fun shouldNotify(context: Context, event: Event) =
            if (event.nextTime >= System.currentTimeMillis()) {
                when (event.notification) {
                    NotificationType.NONE -> false
                    NotificationType.SOME -> {
                        val until = event.correctedTimeUntil.first
                        val fewDays = Integer.parseInt(Prefs.INSTANCE.getString(context, Prefs.INSTANCE.notificationFewDays)!!)
                         // With a few-days setting of 3, until = 9 notifies and until = 10 does
                         // not; 0, 1, 7, 100 and 365 always notify.
                         until % fewDays == 0
                                || until == 0
                                || until == 1
                                || until == 7
                                || until == 100
                                || until == 365
                    }
                    NotificationType.ALL -> true
                    // Fires only on the exact day that matches the event's chosen
                    // notificationDaysBefore.
                    NotificationType.DAYS_BEFORE ->
                        event.correctedTimeUntil.first == event.notificationDaysBefore
                    NotificationType.STICKY -> false
                }
            } else {
                val since = event.correctedTimeSince.first
                when (event.notification) {
                    NotificationType.ALL, NotificationType.SOME -> {
                        since == 100 || since == 365 || since == 1000
                    }
                    NotificationType.NONE, NotificationType.DAYS_BEFORE, NotificationType.STICKY -> false
                }
            }

    fun isNotificationDue(context: Context) =
            System.currentTimeMillis() - getLastNotificationTime(context) > 20 * 1000 * 60 * 60

    fun getLastNotificationTime(context: Context): Long {
        // If the key was never written, the default of 0 makes the first run due.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                lastNotificationKey, 0)
    }

    fun setLastNotificationTime(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(lastNotificationKey, System.currentTimeMillis()).commit()
    }

    companion object {
        /**
         * A throwaway instance works here because these methods only use shared preferences and
         * not the injected fields.
         */
        fun isNotificationDue(context: Context) = NotificationReceiver().isNotificationDue(context)

        fun getLastNotificationTime(context: Context) = NotificationReceiver().getLastNotificationTime(context)

        /**
         * Aims a single alarm at 10:00 local time. At 09:55, 10:00 is not more than ten minutes
         * ahead, so the alarm moves to 10:00 tomorrow.
         */
        fun scheduleDailyAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 10)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Request code 0 and the same explicit intent give the same PendingIntent each time,
            // so cancel and set below replace the earlier alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(context, NotificationReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(pendingIntent)
            if (calendar.timeInMillis <= System.currentTimeMillis() + 10 * 60 * 1000)
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }

        @SuppressLint("NewApi")
        fun createNotificationChannels(context: Context) {
            // Notification channels exist only from Android O on, so older versions skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // upcoming
                notificationManager.createNotificationChannel(NotificationChannel(EventNotifier.upcomingKey,
                        context.getString(R.string.upcoming), NotificationManager.IMPORTANCE_DEFAULT))

                // sticky
                val channel = NotificationChannel(
                        EventNotifier.stickyKey,
                        context.getString(R.string.sticky_events),
                        NotificationManager.IMPORTANCE_MIN
                ).apply {
                    // The sticky channel uses minimum importance and shows no launcher badge.
                    setShowBadge(false)
                }
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
