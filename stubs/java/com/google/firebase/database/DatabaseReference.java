/*
 * Stand-in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database
 * library (not served by any registry): one path of the in-memory FirebaseDatabase stand-in.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Listens to this path: the listener gets the current value, then every later change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** Stops the listener's events for this path. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /**
     * Stores the value at this path and tells the path's listeners. An int is kept as Long, as the
     * real database returns whole numbers.
     */
    public Task<Void> setValue(Object value) {
        if (value instanceof Integer) {
            value = ((Integer) value).longValue();
        }
        database.set(path, value);
        return Tasks.forResult(null);
    }
}
