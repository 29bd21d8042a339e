/*
 * Refreshes widgets and a sticky notification on each broadcast, and reschedules itself. Every
 * delivery sets a single wakeup alarm that targets this receiver again, so each run plans the next
 * one: hourly when an event is near, every six hours otherwise.
 */
package com.solvino.hurry.widgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solvino.hurry.background.StickyNotificationReceiver
import com.solvino.hurry.model.annotation.asyncIf
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.NotificationType
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.App
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class WidgetUpdateReceiver : BroadcastReceiver() {

    @Inject lateinit var data: BaseEventDao

    override fun onReceive(context: Context, intent: Intent) {
        // Must run first, because data is lateinit and is read on the next line.
        App.appComponentLazy.get().inject().inject(this)

        refreshWidgets(context, data)
        WidgetRegistry.updateAllWidgets(context)
        StickyNotificationReceiver.show(context)
    }

    companion object {

        fun refreshWidgets(context: Context, dataSource: BaseEventDao, force: Boolean = false) {
            // The force flag goes to asyncIf. The scheduler runs for each list the observable
            // emits.
            dataSource.observeActiveEvents().asyncIf(force)
                    .subscribe(WidgetUpdateScheduler(context))
        }

        private fun anyEventWithin(list: List<Event>, millis: Long):Boolean {
            // Uses absolute distance, so recent past events count too. With a 36 hour window, an
            // event 20 hours ago or 30 hours ahead matches; one 40 hours ahead does not.
            return list.any { Math.abs(it.nextTime-System.currentTimeMillis()) < millis }
        }

        private class WidgetUpdateScheduler(private val context: Context) : Consumer<List<Event>> {

            override fun accept(allEvents: List<Event>) {
                scheduleNextUpdate(allEvents)
            }

            fun scheduleNextUpdate(allEvents: List<Event>) {
                val hasStickyNotification = allEvents.filter { it.notification == NotificationType.STICKY }.isNotEmpty()
                val widgetIds = WidgetRegistry.getAllWidgetIds(context)

                // Don't do anything if we have no widgets and no sticky notification
                if(widgetIds.isEmpty() && !hasStickyNotification) {
                    // No new alarm is set here, so the cycle stops until something else sends this
                    // broadcast.
                    return
                }

                val millis = if (anyEventWithin(allEvents, TimeUnit.HOURS.toMillis(36))) {
                    // update more often if there is an event soon
                    TimeUnit.HOURS.toMillis(1)
                } else {
                    TimeUnit.HOURS.toMillis(6)
                }

                val alarmManager = context.getSystemService(Context.ALARM_SERVICE)
                        as AlarmManager

                // Set an alarm to make sure it runs again.
                val updateIntent = Intent(context, WidgetUpdateReceiver::class.java)
                // Request code 0 and the same intent yield the same PendingIntent each time.
                // Cancelling it removes the earlier alarm, so at most one stays pending.
                val pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT)
                alarmManager.cancel(pendingUpdateIntent)

                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis,
                        pendingUpdateIntent)
            }
        }
    }
}
