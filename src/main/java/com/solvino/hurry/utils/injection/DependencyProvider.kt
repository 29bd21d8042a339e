/*
 * Supplies the app's dependencies. Most methods build a new object on every call. getContext and
 * getContentResolver read the context held by App, and getJsonFactory returns GsonFactory's
 * default instance. The Gson built here leaves out fields marked FieldOnly, and createSyncManager
 * passes such a Gson, together with a data source and logger, into SyncManager.
 */
package com.solvino.hurry.utils.injection

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.gson.GsonFactory
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.solvino.hurry.model.annotation.FieldOnly
import com.solvino.hurry.model.source.BaseEventDao
import com.solvino.hurry.model.sync.SyncManager
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.FileLogger
import com.solvino.hurry.utils.animation.EventBus
import java.util.Random

class DependencyProvider {

    fun getContext(): Context {
        return App.context
    }

    fun getLogger(): FileLogger {
        return FileLogger(App.context, FileLogger.getDefaultFileName())
    }

    fun getEventBus() = EventBus()

    /**
     * Uses the context the caller passes rather than App.context.
     */
    fun getNotificationManager(context: Context): NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun getContentResolver(): ContentResolver = App.context.contentResolver

    fun getRandom() = Random()

    fun getGson(): Gson {
        return GsonBuilder().setExclusionStrategies(
                ExcludeAnnotationStrategy()).create()
    }

    fun createSyncManager(context: Context, dataSource: BaseEventDao, gson: Gson, logger: FileLogger) =
            SyncManager(context, dataSource, gson, logger)

    fun getJsonFactory(): JsonFactory {
        return GsonFactory.getDefaultInstance()
    }

    /**
     * Returns a new transport on each call, with AndroidHttp picking one suited to the running
     * platform.
     */
    fun getHttpTransport(): HttpTransport {
        return AndroidHttp.newCompatibleTransport()
    }

    /**
     * Decides per field only. A field carrying FieldOnly is left out of both serialization and
     * deserialization. A null attribute is not skipped, and no class is ever skipped.
     */
    class ExcludeAnnotationStrategy : ExclusionStrategy {

        override fun shouldSkipField(f: FieldAttributes?): Boolean {
            return f?.getAnnotation(FieldOnly::class.java) != null
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }

    }
}
