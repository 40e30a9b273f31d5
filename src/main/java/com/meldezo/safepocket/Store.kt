/*
 * Holds the app's docs, appointments, people and check sets in memory and keeps them as one sealed
 * JSON file, data.bin, in filesDir. Each document's bytes go to a separate sealed file under
 * vault, named by the doc's id. Loading reads the data file once. Save refuses to overwrite an
 * existing data file that has not loaded. The add and delete methods change the lists and then
 * call save, which rewrites the whole file.
 */
package com.meldezo.safepocket

import android.content.Context
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// Local store. Data and document files are sealed with Crypto before they are written.
object Store {

    /**
     * Newest first, because addDoc inserts at index 0. Save writes entries in list order.
     */
    val docs = mutableListOf<Doc>()
    val appts = mutableListOf<Appt>()
    val people = mutableListOf<Person>()
    /**
     * Each key maps to a set of ints. Save writes each set as an ascending JSON array.
     */
    val checks = mutableMapOf<String, MutableSet<Int>>()
    private var loaded = false

    @Synchronized
    fun load(c: Context) {
        // After a successful load or any completed save, later calls keep the in-memory lists
        // untouched.
        if (loaded) return
        // Clearing first means a retry after a failed load does not duplicate entries.
        docs.clear(); appts.clear(); people.clear(); checks.clear()
        val f = dataFile(c)
        // Any read, decrypt or parse failure ends loading quietly. Entries already read stay in
        // the lists, and loaded stays unset, so save does not write over the file.
        if (f.exists()) runCatching {
            val plain = Crypto.open(f.readBytes())
            val o = JSONObject(String(plain, Charsets.UTF_8))
            o.optJSONArray("docs")?.let { a ->
                for (i in 0 until a.length()) { val d = a.getJSONObject(i)
                    docs.add(Doc(d.getString("id"), d.getString("name"),
                        d.optString("mime", "image/jpeg"), d.optLong("added"), d.optString("person"))) }
            }
            o.optJSONArray("appts")?.let { a ->
                for (i in 0 until a.length()) { val e = a.getJSONObject(i)
                    // Unlike the other numbers, at is required, so an appointment without it ends
                    // loading.
                    appts.add(Appt(e.getString("id"), e.getString("title"), e.getLong("at"),
                        e.optString("place"), e.optString("notes"))) }
            }
            o.optJSONArray("people")?.let { a ->
                for (i in 0 until a.length()) { val p = a.getJSONObject(i)
                    people.add(Person(p.getString("id"), p.getString("name"),
                        p.optString("role"), p.optString("phone"))) }
            }
            o.optJSONObject("checks")?.let { ch ->
                ch.keys().forEach { k ->
                    val arr = ch.getJSONArray(k)
                    checks[k] = (0 until arr.length()).map { arr.getInt(it) }.toMutableSet()
                }
            }
        }.onFailure { return }
        loaded = true
    }

    private fun dataFile(c: Context) = File(c.filesDir, "data.bin")
    fun vault(c: Context) = File(c.filesDir, "vault").apply { mkdirs() }
    fun docFile(c: Context, d: Doc) = File(vault(c), "${d.id}.bin")
    fun newId() = UUID.randomUUID().toString()

    @Synchronized
    fun save(c: Context) {
        // A data file that could not be loaded is kept as it is.
        if (!loaded && dataFile(c).exists()) return
        val o = JSONObject()
        o.put("docs", JSONArray(docs.map { JSONObject()
            .put("id", it.id).put("name", it.name).put("mime", it.mime)
            .put("added", it.added).put("person", it.person) }))
        o.put("appts", JSONArray(appts.map { JSONObject()
            .put("id", it.id).put("title", it.title).put("at", it.at)
            .put("place", it.place).put("notes", it.notes) }))
        o.put("people", JSONArray(people.map { JSONObject()
            .put("id", it.id).put("name", it.name).put("role", it.role).put("phone", it.phone) }))
        val ch = JSONObject()
        for ((k, v) in checks) ch.put(k, JSONArray(v.sorted()))
        o.put("checks", ch)
        // Write to a temp file first, then move it over the data file.
        val tmp = File(c.filesDir, "data.tmp")
        tmp.writeBytes(Crypto.seal(o.toString().toByteArray(Charsets.UTF_8)))
        // If the move fails, the old data file is deleted and the move is tried once more.
        if (!tmp.renameTo(dataFile(c))) { dataFile(c).delete(); tmp.renameTo(dataFile(c)) }
        // This lets later saves pass the check above once a new file has been written.
        loaded = true
    }

    fun addDoc(c: Context, name: String, mime: String, bytes: ByteArray): Doc {
        val d = Doc(newId(), name, mime, System.currentTimeMillis())
        // The sealed bytes are written before the entry is added, so a failed write throws with
        // the list unchanged.
        docFile(c, d).writeBytes(Crypto.seal(bytes))
        docs.add(0, d); save(c); return d
    }

    fun readDoc(c: Context, d: Doc): ByteArray = Crypto.open(docFile(c, d).readBytes())

    fun deleteDoc(c: Context, d: Doc) {
        // The file is deleted before the entry is removed and the lists are saved.
        docFile(c, d).delete(); docs.remove(d); save(c)
    }

    // Delete the temporary folders in the cache directory.
    fun cleanTemp(c: Context) {
        // Each folder is removed with its contents, and one that does not exist is skipped.
        listOf("share", "cam", "pdf").forEach { File(c.cacheDir, it).deleteRecursively() }
    }
}
