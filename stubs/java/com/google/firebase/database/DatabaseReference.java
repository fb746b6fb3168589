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

    /**
     * Listens to this path: the listener gets the current value, then every later change. Whole
     * numbers are kept as Long and decimals as Double, as the real database returns them.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** Stores the value at this path (null removes it) and tells the path's listeners. */
    public Task<Void> setValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = ((Number) value).longValue();
        } else if (value instanceof Float) {
            value = ((Number) value).doubleValue();
        }
        database.set(path, value);
        return Tasks.forResult(null);
    }
}
