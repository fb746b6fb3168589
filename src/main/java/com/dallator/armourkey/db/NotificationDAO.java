/*
 * Room queries over the notification table: insert one row, list all rows or those with a given
 * read flag, set the flag on all rows, and clear the table.
 */
package com.dallator.armourkey.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NotificationDAO {

    @Insert
    void insert(NotificationTable notification);

    /** Newest first. */
    @Query("SELECT * FROM notification ORDER BY time DESC, id DESC")
    List<NotificationTable> getAllNotification();

    /** The notifications seen (true) or not yet seen (false). */
    @Query("SELECT * FROM notification WHERE read = :read")
    List<NotificationTable> getNotificationByRead(boolean read);

    /**
     * Has no WHERE clause, so a single call sets the flag on every row at once.
     */
    @Query("UPDATE notification SET read = :read")
    void setAllRead(boolean read);

    @Query("DELETE FROM notification")
    void deleteAll();
}
