package com.meldezo.safepocket

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DatesTest {
    private val hour = 3_600_000L
    private fun alarms(a: MainActivity) = shadowOf(a.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun press(d: Dialog) { (d as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); App.idle() }

    // Fills the open form's title and picks the day and time of at; an edited date shows its own.
    private fun fill(a: MainActivity, title: String, at: Long, was: Long? = null) {
        val c = Calendar.getInstance().apply { timeInMillis = at }
        App.type(a, title)
        App.tap(a, was?.let { L.date(it, true) } ?: "pick_day")
        (App.dialog() as DatePickerDialog).apply { updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]); press(this) }
        App.tap(a, was?.let { L.time(it) } ?: "pick_time")
        (App.dialog() as TimePickerDialog).apply { updateTime(c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE]); press(this) }
        assertTrue(App.has(a, L.date(at, true)) && App.has(a, L.time(at)))
        App.tap(a, "save")
    }

    @Test fun addedDatesArmTheirReminders() {
        val a = App.start("en")
        App.tap(a, "tab_dates"); App.tap(a, "add_date"); fill(a, "Clinic", System.currentTimeMillis() + 3 * hour)
        assertEquals(1, alarms(a).size)
        assertEquals(L.t("notif_ask"), ShadowToast.getTextOfLatestToast())
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(a).lastRequestedPermission.requestedPermissions)
        App.tap(a, "add_date"); fill(a, "Court", System.currentTimeMillis() + 72 * hour)
        assertEquals(3, alarms(a).size)
        assertEquals(listOf("Clinic", "Court"), Store.appts.map { it.title })
        assertTrue(App.has(a, "Clinic") && App.has(a, "Court"))
    }

    @Test fun editAndDeleteMoveTheAlarms() {
        val a = App.start("en")
        val was = System.currentTimeMillis() + 72 * hour
        Store.appts.add(Appt("d1", "Court", was, "Room 4", "")); Store.save(a); Reminders.reschedule(a)
        assertEquals(2, alarms(a).size)
        App.tap(a, "tab_dates"); App.tap(a, "Court"); App.tap(a, "edit")
        fill(a, "Hearing", System.currentTimeMillis() + 3 * hour, was)
        assertEquals("Room 4", Store.appts.single().place)
        val alarm = alarms(a).single()
        assertEquals("Hearing", shadowOf(alarm.operation).savedIntent.getStringExtra("title"))
        App.tap(a, "Hearing"); App.tap(a, "delete"); App.tap(a, "delete")
        assertTrue(Store.appts.isEmpty() && alarms(a).isEmpty() && App.has(a, "dates_empty"))
        App.restart(); assertTrue(Store.appts.isEmpty())
    }

    @Test fun firedAlarmNotifiesAndOpensTheLockedApp() {
        Pin.set(App.ctx, "2468")
        val a = App.start("en")
        val at = System.currentTimeMillis() + 3 * hour
        Store.appts.add(Appt("d1", "Court", at, "Room 4", "")); Reminders.reschedule(a)
        alarms(a).single().operation!!.send(); App.idle()
        val n = shadowOf(a.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Court", n.extras.getString("android.title"))
        assertEquals("${L.t("remind_soon")} · ${L.time(at)} · Room 4", n.extras.getString("android.text"))
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        val b = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        assertTrue(App.has(b, "pin_enter"))
    }

    @Test fun listIsInTimeOrderWithPastBelow() {
        val a = App.start("en")
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 1) }.timeInMillis
        Store.appts.addAll(listOf(Appt("1", "Later", day + 96 * hour, "", ""), Appt("2", "Early", day, "", ""),
            Appt("3", "Old", day - 20 * hour, "", ""), Appt("4", "Next", day + 34 * hour, "", "")))
        App.tap(a, "tab_dates")
        val shown = App.top(a).filterIsInstance<TextView>().map { it.text.toString() }
        val order = listOf("Next", "Later", L.t("past"), "Old", "Early").map(shown::indexOf)
        assertEquals(order.sorted(), order); assertTrue(-1 !in order)
        for ((title, label) in listOf("Next" to L.t("tomorrow"), "Later" to L.date(day + 96 * hour, true), "Early" to L.t("today")))
            assertTrue(shown[shown.indexOf(title) + 1].startsWith("$label · "))
    }
}
