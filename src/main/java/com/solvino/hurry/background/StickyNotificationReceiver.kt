package com.solvino.hurry.background

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.solvino.hurry.model.entity.NotificationType
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.EventNotifier
import com.solvino.hurry.utils.FileLogger

/**
 * Keeps one ongoing notification, on the sticky channel, for the events whose notification type is
 * STICKY. It is removed when no such event is left.
 */
class StickyNotificationReceiver : BroadcastReceiver() {

    lateinit var logger: FileLogger
    lateinit var data: BaseEventDao
    lateinit var notificationManager: NotificationManager

    override fun onReceive(context: Context, intent: Intent) {
        App.appComponentLazy.value.component.build().inject(this)
        logger.log("Sticky receiver started")
        refresh(context, data, notificationManager)
    }

    companion object {
        /** Asks the receiver to rebuild the sticky notification from the stored events. */
        fun show(context: Context) {
            context.sendBroadcast(Intent(context, StickyNotificationReceiver::class.java))
        }

        /** Posts the sticky notification for the current STICKY events, or removes it if there are none. */
        fun refresh(context: Context, data: BaseEventDao, notificationManager: NotificationManager) {
            val events = data.observeActiveEvents().blockingFirst()
                    .filter { it.notification == NotificationType.STICKY }
                    .sortedBy { it.nextTime }
            if (events.isEmpty()) {
                notificationManager.cancel(EventNotifier.stickyId)
                return
            }
            EventNotifier.postNotification(context, notificationManager, events, EventNotifier.stickyKey,
                    NotificationCompat.PRIORITY_MIN, true, false)
        }
    }
}
