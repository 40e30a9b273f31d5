/*
 * Sets up strings, loads stored data and re-arms reminders each time the process starts.
 */
package com.meldezo.safepocket

import android.app.Application

// Application class: initializes strings, loads the store and reschedules reminders
// at process start.
class SafePocketApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must come first, because reschedule builds its labels through L.t.
        L.init(this)
        // Failures while loading or scheduling are ignored.
        runCatching { Store.load(this); Reminders.reschedule(this) }
    }
}
