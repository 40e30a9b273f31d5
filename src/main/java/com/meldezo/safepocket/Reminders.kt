/*
 * Keeps the alarm set in line with the stored appointments. reschedule first cancels the request
 * codes it saved last time. It then arms new alarms whose intents target ReminderReceiver, and
 * that receiver calls show when each alarm fires. Each code is both the PendingIntent request code
 * and part of the data Uri. The set of live codes is kept under alarm_codes so the next run can
 * cancel them. Store.appts must be loaded before reschedule is called.
 */
package com.meldezo.safepocket

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat

/**
 * Appointment reminder scheduler. Alarms are one-shot notifications fired 24h and
 * 2h before each appointment. They're rebuilt as a whole from [Store.appts].
 * Cancel/schedule use per-code `data` Uris + FLAG_IMMUTABLE so the PendingIntents
 * match each other.
 */
object Reminders {
    private fun prefs(c: Context) = c.getSharedPreferences("safepocket", Context.MODE_PRIVATE)

    private fun intent(c: Context, code: Int, title: String = "", body: String = "") =
        Intent(c, ReminderReceiver::class.java).setData(Uri.parse("safepocket://r/$code"))
            .putExtra("title", title).putExtra("body", body)

    /** Cancel everything we scheduled and arm 24h + 2h reminders for appointments still ahead. */
    fun reschedule(c: Context) {
        // With no AlarmManager available, nothing is cancelled and nothing is scheduled.
        val am = c.getSystemService(AlarmManager::class.java) ?: return
        // The cancel lookups build intents with empty extras, which still match because
        // PendingIntent matching compares the component and data Uri but ignores extras.
        val p = prefs(c)
        // Cancel by the exact request codes saved last time.
        p.getString("alarm_codes", "")!!.split(',').mapNotNull { it.toIntOrNull() }.forEach { code ->
            PendingIntent.getBroadcast(c, code, intent(c, code), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
                ?.let { am.cancel(it); it.cancel() }
        }
        val now = System.currentTimeMillis()
        val saved = mutableListOf<Int>()
        Store.appts.forEach { a ->
            listOf(AlarmManager.INTERVAL_DAY to L.t("remind_tomorrow"), 2 * AlarmManager.INTERVAL_HOUR to L.t("remind_soon")).forEach { (before, label) ->
                val fire = a.at - before
                // Past lead times are skipped. For an appointment 3h away, the 24h alarm would
                // fire 21h ago and is dropped, while the 2h alarm fires in 1h.
                if (fire > now) {
                    // Request code derived from the appointment id and lead time.
                    val code = (a.id + before).hashCode() and Int.MAX_VALUE
                    val body = "$label · ${L.time(a.at)}" + if (a.place.isNotBlank()) " · ${a.place}" else ""
                    // FLAG_UPDATE_CURRENT puts the new title and body on an existing PendingIntent
                    // with the same code, so edited appointments show current text.
                    val pi = PendingIntent.getBroadcast(c, code, intent(c, code, a.title, body), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fire, pi)
                    saved.add(code)
                }
            }
        }
        // Only codes armed in this run are saved, so appointments that were removed or have passed
        // are not cancelled again.
        p.edit().putString("alarm_codes", saved.joinToString(",")).apply()
    }

    /** Post a notification (called by [ReminderReceiver]). */
    fun show(c: Context, title: String, body: String) {
        val nm = c.getSystemService(NotificationManager::class.java) ?: return
        // Creating the channel again with the same id leaves its settings as they are, so calling
        // this on every notification is harmless.
        nm.createNotificationChannel(NotificationChannel("dates", L.t("tab_dates"), NotificationManager.IMPORTANCE_HIGH))
        val tap = PendingIntent.getActivity(c, 0, Intent(c, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)
        val n = NotificationCompat.Builder(c, "dates")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title).setContentText(body)
            .setAutoCancel(true).setContentIntent(tap)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // The id comes from the text, so a repeated title and body replaces the earlier
        // notification. Any exception from notify is dropped.
        runCatching { nm.notify((title + body).hashCode(), n) }
    }
}
