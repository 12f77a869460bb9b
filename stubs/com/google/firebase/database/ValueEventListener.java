// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), a server that is
// not here: the listener for the value at one place of the in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {

    /** Called on the main thread with the value when it is first read and after each change. */
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
