/*
 * Stand-in for com.google.firebase.database.DatabaseError of the Firebase Realtime Database
 * library (not served by any registry). The in-memory stand-in never cancels a listener, so it
 * only carries the message a cancelled listener would read.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
