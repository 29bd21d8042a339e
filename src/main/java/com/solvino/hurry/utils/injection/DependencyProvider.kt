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

    fun provideContext(): Context {
        return App.context
    }

    /**
     * Each call creates a new FileLogger.
     */
    fun provideFileLogger(): FileLogger {
        return FileLogger(App.context, FileLogger.getDefaultFileName())
    }

    fun provideEventBus() = EventBus()

    /**
     * A null from getSystemService makes this cast throw instead of returning null.
     */
    fun provideNotificationManager(context: Context): NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun provideContentResolver(): ContentResolver = App.context.contentResolver

    fun provideRandom() = Random()

    /**
     * Each call builds a new Gson with the FieldOnly exclusion.
     */
    fun provideGson(): Gson {
        return GsonBuilder().setExclusionStrategies(
                ExcludeAnnotationStrategy()).create()
    }

    fun provideSyncManager(context: Context, dataSource: BaseEventDao, gson: Gson, logger: FileLogger) =
            SyncManager(context, dataSource, gson, logger)

    fun provideJsonFactory(): JsonFactory {
        return GsonFactory.getDefaultInstance()
    }

    fun provideHttpTransport(): HttpTransport {
        return AndroidHttp.newCompatibleTransport()
    }

    /**
     * Gson consults this for both serialization and deserialization, so fields marked FieldOnly
     * are neither written to nor read from JSON.
     */
    class ExcludeAnnotationStrategy : ExclusionStrategy {

        override fun shouldSkipField(f: FieldAttributes?): Boolean {
            // A null attribute gives false, so the field is kept.
            return f?.getAnnotation(FieldOnly::class.java) != null
        }

        /**
         * No whole class is excluded; filtering happens only per field.
         */
        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }

    }
}
