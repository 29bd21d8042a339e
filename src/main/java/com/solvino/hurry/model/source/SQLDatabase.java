/*
 * Room database root that exposes the one event DAO; SQLDatabase_Impl supplies the body.
 */
package com.solvino.hurry.model.source;

import android.arch.persistence.room.RoomDatabase;

public abstract class SQLDatabase extends RoomDatabase {
  public abstract EventDao eventDao();
}
