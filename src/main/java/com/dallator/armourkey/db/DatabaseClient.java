package com.dallator.armourkey.db;

import android.content.Context;

import androidx.room.Room;

/**
 * The app's one Room database. Queries may run on the main thread: the dashboard counts the
 * unread notifications there.
 */
public class DatabaseClient {

    private static DatabaseClient mInstance;

    private final Context mCtx;
    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        mCtx = context;
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, "ArmourKey")
                .allowMainThreadQueries()
                .build();
    }

    /** The database of the caller's application; another application object gets its own. */
    public static synchronized DatabaseClient getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (mInstance == null || mInstance.mCtx != application) {
            if (mInstance != null) {
                mInstance.appDatabase.close();
            }
            mInstance = new DatabaseClient(application);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
