package com.solvino.hurry.background

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.NotificationCompat
import com.count.dowsan.R
import com.solvino.hurry.model.annotation.EventImageLoader
import com.solvino.hurry.model.annotation.subscribeOnIoObserveOnMain
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.NotificationType
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.EventImages
import com.solvino.hurry.utils.EventNotifier
import com.solvino.hurry.utils.FileLogger

/** Handles the mute and share buttons of an event's notification. */
class ActionReceiver : BroadcastReceiver() {

    lateinit var data: BaseEventDao
    lateinit var imageLoader: EventImageLoader
    lateinit var logger: FileLogger

    override fun onReceive(context: Context, intent: Intent) {
        App.appComponentLazy.value.component.build().inject(this)
        val id = intent.getStringExtra(EXTRA_ID) ?: return
        // An event deleted since the notification was posted is left alone.
        val event = data.observeActiveEvents().blockingFirst().find { it.id == id } ?: return
        when (intent.action) {
            ACTION_MUTE -> {
                logger.log("Muting notifications of $id")
                event.notification = NotificationType.NONE
                data.updateEvent(event)
                EventNotifier.cancelNotification(context, event)
                // The exact alarm set for the event would post it again, so it is dropped too.
                val alarm = PendingIntent.getBroadcast(context, 0,
                        Intent(context, SingleNotificationReceiver::class.java)
                                .setAction(SingleNotificationReceiver.getRequestCode(event).toString()),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarm)
            }
            ACTION_SHARE -> {
                logger.log("Sharing $id")
                EventImages.prepareShare(context.applicationContext, event, imageLoader, EventImages.ShareMode.STILL)
                        .subscribeOnIoObserveOnMain()
                        .subscribe({}, { logger.log("Sharing $id failed: $it") })
            }
        }
    }

    companion object {
        const val ACTION_MUTE = "com.solvino.hurry.action.MUTE"
        const val ACTION_SHARE = "com.solvino.hurry.action.SHARE"
        const val EXTRA_ID = "id"

        // The event id is also the intent's data, so each event's buttons get their own PendingIntent.
        fun createMuteIntent(context: Context, event: Event): Intent =
                Intent(context, ActionReceiver::class.java).setAction(ACTION_MUTE)
                        .setData(Uri.fromParts("event", event.id, null)).putExtra(EXTRA_ID, event.id)

        fun createShareIntent(context: Context, event: Event): Intent =
                Intent(context, ActionReceiver::class.java).setAction(ACTION_SHARE)
                        .setData(Uri.fromParts("event", event.id, null)).putExtra(EXTRA_ID, event.id)

        /** Adds an action that opens the first link in the event's notes, when there is one. */
        fun addLinkAction(context: Context, builder: NotificationCompat.Builder, event: Event) {
            // The match may start with the separator before the link, such as a space.
            val link = event.link?.trimStart { !it.isLetterOrDigit() } ?: return
            val url = if (link.startsWith("www.", true)) "http://$link" else link
            val open = PendingIntent.getActivity(context, 3, Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT)
            builder.addAction(R.drawable.ic_link_black_24dp, context.getString(R.string.open_link), open)
        }
    }
}
