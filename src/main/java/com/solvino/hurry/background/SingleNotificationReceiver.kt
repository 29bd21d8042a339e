/*
 * Schedules one exact alarm for each event that has notifications on, and posts an unmuted
 * notification when that event's alarm fires. scheduleAlarms builds a separate PendingIntent for
 * each event, and loadEventsAndSchedule feeds it the events coming after now. Each alarm comes
 * back to onReceive, which first reschedules every active event and then posts the event named by
 * the "id" extra.
 */
package com.solvino.hurry.background

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solvino.hurry.model.annotation.sortByNextTimeAsc
import com.solvino.hurry.model.annotation.threadMeUp
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.NotificationType
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.EventNotifier
import com.solvino.hurry.utils.FileLogger

class SingleNotificationReceiver : BroadcastReceiver() {

    /**
     * All three are filled by the injector at the start of onReceive.
     */
    lateinit var data: BaseEventDao
    lateinit var notificationManager: NotificationManager
    lateinit var logger: FileLogger

    override fun onReceive(context: Context, intent: Intent?) {
        App.appComponentLazy.value.injector().inject(this)
        logger.log("Single receiver started")

        val events = data.observeActiveEvents().blockingFirst()
        // Rescheduling with delayed = true measures next times from ten minutes ahead, so an event
        // cannot be rescheduled for the moment that just fired.
        scheduleAlarms(context, events, true)
        val id = intent?.getStringExtra("id")
        if (id != null) {
            // An id with no matching active event posts nothing.
            events.find { it.id == id }?.let {
                EventNotifier.postNotification(
                        context = context,
                        notificationManager = notificationManager,
                        events = listOf(it),
                        channel = EventNotifier.upcomingKey,
                        priority = 0,
                        ongoing = false,
                        mute = false
                )
            }
        }
    }

    companion object {
        /**
         * Skips events with no notifications and events whose next time is not after the reference
         * time. The alarm fires at getNextTime of that same reference time.
         */
        fun scheduleAlarms(c: Context, data: List<Event>, delayed: Boolean = false) {
            val alarmManager = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val time = if (delayed) {
                System.currentTimeMillis() + 10 * 60 * 1000
            } else {
                System.currentTimeMillis()
            }

            data.filter { it.getNextTime(time) > time }
                    .filter { it.notification != NotificationType.NONE }
                    .forEach { event ->
                        val pending = PendingIntent.getBroadcast(
                                c,
                                0,
                                Intent(c, SingleNotificationReceiver::class.java)
                                        .putExtra("id", event.id)
                                        .setAction(getRequestCode(event).toString()),
                                PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        // Cancelling first clears any alarm this event already has before setting
                        // the new one.
                        alarmManager.cancel(pending)
                        alarmManager.setExact(
                                AlarmManager.RTC_WAKEUP,
                                event.getNextTime(time),
                                pending
                        )
                    }
        }

        fun loadEventsAndSchedule(c: Context, data: BaseEventDao, async: Boolean = true) {
            data.getEventsAfter(System.currentTimeMillis()).threadMeUp(async)
                    .sortByNextTimeAsc()
                    .subscribe { scheduleAlarms(c, it) }
        }

        /**
         * Hashing the id gives the same code for the same event on every run, so its alarm can be
         * found again.
         */
        fun getRequestCode(event: Event) = event.id.hashCode()
    }
}
