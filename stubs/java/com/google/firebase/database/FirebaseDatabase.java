/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database
 * library, which no registry serves. As the real one, the instance belongs to the default
 * FirebaseApp (which must exist); its values live in memory, one per path, and nothing reaches a
 * server. The "version" node MainActivity watches has no value until a run sets one
 * (getReference("version").setValue(21)).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    /** The database of the default FirebaseApp; a new default app starts an empty one. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Stores the value and tells every listener of the path. */
    synchronized void set(String path, Object value) {
        values.put(path, value);
        for (ValueEventListener listener : listenersOf(path)) {
            deliver(path, listener);
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listenersOf(path).add(listener);
        deliver(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listenersOf(path).remove(listener);
    }

    private List<ValueEventListener> listenersOf(String path) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        return list;
    }

    /** As the real client does, events arrive on the main thread, after the current task. */
    private void deliver(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(values.get(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
