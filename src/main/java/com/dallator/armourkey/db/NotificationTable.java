/*
 * Room maps each private field to the column named in its ColumnInfo. It reaches the fields
 * through their getter and setter pairs, which it needs because the fields are private.
 */
package com.dallator.armourkey.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One received push notification: its title and body, when it arrived, and whether it was seen. */
@Entity(tableName = "notification")
public class NotificationTable {

    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "body")
    private String body;

    /** Arrival time in milliseconds since the epoch. */
    @ColumnInfo(name = "time")
    private long time;

    /**
     * A row stays false from creation until setAllRead changes it. getNotificationByRead filters
     * on this column, so the unread rows are those where it is false.
     */
    @ColumnInfo(name = "read")
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
