/*
 * Stand-in for com.google.firebase.database.ValueEventListener of the Firebase Realtime Database
 * library (not served by any registry).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
