// Stand-in for the Firebase Realtime Database client's reference, snapshot, error and listener
// types, with only the members the app calls; the data lives in FirebaseDatabase beside this file.
package com.google.firebase.database

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(key: String) = DatabaseReference(database, path + key)

    /** Calls onDataChange with the data here now, and again after every change at, above or below here. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    /** Stops calling a listener added here. */
    fun removeEventListener(listener: ValueEventListener) {
        database.unlisten(path, listener)
    }

    /** Replaces the data here; null removes it. */
    fun setValue(value: Any?) {
        // Returns nothing, unlike the real client's setValue, which returns a Task.
        database.set(path, value)
    }
}

/** The data at a path when it was read: a HashMap of children, a String, Long or Boolean, or null. */
class DataSnapshot internal constructor(val value: Any?)

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
