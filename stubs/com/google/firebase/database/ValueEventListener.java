// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database): told of a
// path's value when it is added and after each change there. (The in-memory tree never refuses a
// read, so the real interface's onCancelled is left out.)
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);
}
