package com.veldaria.android.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The local database of projects waiting for upload. One instance serves the whole process.
 * Callers such as MeyLast and ProjectListViewModel query on the main thread, so main-thread
 * queries are allowed.
 */
@Database(entities = {ProjectModel.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DB_NAME = "projects_db";
    private static volatile AppDatabase INSTANCE;

    public abstract ProjectModelDao itemAndPersonModel();

    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
