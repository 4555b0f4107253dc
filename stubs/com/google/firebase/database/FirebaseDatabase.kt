// Stand-in for the Firebase Realtime Database, its Android client and its server, which can't be
// had here: one database held in this process, with only the members the app calls. Its data
// starts from the JSON export (Firebase's format) named by the system property
// firebase.database.json, read when the database is first used; without it, it starts empty.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor() {
    private var root: Any? = System.getProperty("firebase.database.json")?.let { copy(JSONObject(File(it).readText())) }
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()

    /** The root of the database. */
    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        listeners.add(Pair(path, listener))
        // onCancelled is never called here; the real client calls it when a read is refused.
        deliver(path, listener)
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.remove(Pair(path, listener))
    }

    /** Replaces the data at path (null removes it), then tells each listener at, above or below it. */
    internal fun set(path: List<String>, value: Any?) {
        root = put(root, path, copy(value))
        for ((at, listener) in listeners) {
            val common = minOf(at.size, path.size)
            if (at.subList(0, common) == path.subList(0, common)) deliver(at, listener)
        }
    }

    // Like the real client, it calls back later on the main thread, with a copy of the data now at path.
    private fun deliver(path: List<String>, listener: ValueEventListener) {
        val snapshot = DataSnapshot(copy(path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    // Stored nodes are never changed in place: each write copies the nodes on its path.
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = HashMap(node as? Map<String, Any> ?: emptyMap())
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return if (map.isEmpty()) null else map
    }

    // A node becomes a HashMap of its children and a whole number a Long, as the real client gives
    // them; null children and empty nodes are left out.
    private fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> node(value.entries.map { Pair(it.key as String, it.value) })
        is JSONObject -> node(value.keys().asSequence().map { Pair(it, value.get(it)) }.toList())
        is Int -> value.toLong()
        JSONObject.NULL -> null
        else -> value
    }

    private fun node(children: List<Pair<String, Any?>>): HashMap<String, Any>? {
        val map = HashMap<String, Any>()
        for ((key, child) in children) copy(child)?.let { map[key] = it }
        return if (map.isEmpty()) null else map
    }

    companion object {
        /**
         * Needs no FirebaseApp, unlike the real getInstance, which requires an initialised default
         * app.
         */
        private val database by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = database
    }
}
