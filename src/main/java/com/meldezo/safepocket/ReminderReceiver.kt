/*
 * Turns an alarm broadcast into a notification, using the title and body extras that the scheduler
 * put on the intent.
 */
package com.meldezo.safepocket

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives a scheduled alarm and shows its notification. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(c: Context, i: Intent) {
        // Loaded before show because the fallback title comes from L.t.
        L.init(c)
        Reminders.show(c, i.getStringExtra("title") ?: L.t("remind_title"), i.getStringExtra("body") ?: "")
    }
}
