/*
 * Room database with the notification table as its only entity, at schema version 1 with no
 * exported schema. Its queries are reached through notificationDAO.
 */
package com.dallator.armourkey.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {NotificationTable.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract NotificationDAO notificationDAO();
}
