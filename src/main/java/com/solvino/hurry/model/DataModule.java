/*
 * Dagger module supplying the event DAO and a Discoverer. provideDataSource builds a Room database
 * named "database" from SQLDatabase with the shared migration list and returns its event DAO.
 * provideDiscoverer then wraps that DAO, together with a context, content resolver and Random, in
 * a new Discoverer.
 */
package com.solvino.hurry.model;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.ContentResolver;
import android.content.Context;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.model.source.DatabaseMigrations;
import com.solvino.hurry.model.source.SQLDatabase;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Random;

/**
 * Dependency provider module for the data.
 */
public final class DataModule {

    /**
     * Provide a {@link BaseEventDao}.
     */
    public final BaseEventDao provideDataSource(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // allowMainThreadQueries lets callers run DAO queries on the UI thread without Room
        // rejecting them.
        RoomDatabase.Builder builder = Room.databaseBuilder(context, SQLDatabase.class, "database").allowMainThreadQueries();
        Migration[] migrations = DatabaseMigrations.getMigrations();
        // The migration array is copied and passed as varargs. Each call builds a fresh database
        // instance, and only its DAO is handed back to the caller.
        return ((SQLDatabase) builder.addMigrations(Arrays.copyOf(migrations, migrations.length)).build()).eventDao();
    }

    /**
     * Provide a {@link Discoverer}.
     */
    public final Discoverer provideDiscoverer(Context context, BaseEventDao dataSource,
                                        ContentResolver contentResolver, Random random) {
        // Kotlin-style null checks throw at once with the parameter name if any argument is null.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dataSource, "dataSource");
        Intrinsics.checkParameterIsNotNull(contentResolver, "contentResolver");
        Intrinsics.checkParameterIsNotNull(random, "random");
        return new Discoverer(context, dataSource, contentResolver, random);
    }
}
