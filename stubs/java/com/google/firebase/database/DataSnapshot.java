/*
 * Stand-in for com.google.firebase.database.DataSnapshot of the Firebase Realtime Database
 * library (not served by any registry): the value of one path at the time of an event.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
