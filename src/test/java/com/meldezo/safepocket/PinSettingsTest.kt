/*
 * Covers settings under Robolectric: making a PIN that then gates each new start, removing it, and
 * erasing all data and alarms. It also covers switching language, which must at once retitle the
 * screen, change pending reminder text and reformat dates.
 */
package com.meldezo.safepocket

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.app.AlarmManager

@RunWith(RobolectricTestRunner::class)
class PinSettingsTest {
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test fun setPinThenUnlockOnEachOpening() {
        var a = App.start("en")
        App.tap(a, "settings"); assertTrue(App.has(a, "pin_off"))
        App.tap(a, "set_pin")
        // Two digits give pin_short. Nine are refused too, as the screen still asks for the new
        // PIN, so 2468 and 2469 form the first pair, which mismatches and saves nothing.
        App.type(a, "12"); App.tap(a, "save"); assertEquals(L.t("pin_short"), toast())
        App.type(a, "123456789"); App.tap(a, "save"); assertTrue(App.has(a, "pin_new"))
        App.type(a, "2468"); App.tap(a, "save")
        App.type(a, "2469"); App.tap(a, "save"); assertEquals(L.t("pin_mismatch"), toast())
        assertFalse(Pin.isSet(a))
        // After a mismatch the screen goes back to the first entry, so the PIN is typed twice
        // again.
        App.type(a, "2468"); App.tap(a, "save"); App.type(a, "2468"); App.tap(a, "save")
        assertTrue(Pin.isSet(a) && App.has(a, "pin_on") && App.has(a, "change_pin"))

        a = App.start()
        // A new start with a PIN opens on pin_enter and hides the tabs until unlock.
        assertTrue(App.has(a, "pin_enter")); assertFalse(App.has(a, "tab_papers"))
        App.type(a, "1357"); App.tap(a, "unlock"); assertTrue(App.has(a, "pin_wrong"))
        App.tap(a, "pin_forgot"); assertTrue(App.has(a, "pin_forgot_body")); App.tap(a, "cancel")
        App.type(a, "2468"); App.tap(a, "unlock"); assertTrue(App.has(a, "papers_title"))
        App.tap(a, "settings"); App.tap(a, "remove_pin"); assertFalse(Pin.isSet(a))
    }

    @Test fun eraseRemovesEverything() {
        // The PIN is stored before the start, so the first screen is the unlock one.
        Pin.set(App.ctx, "2468")
        val a = App.start("en")
        App.type(a, "2468"); App.tap(a, "unlock")
        Store.addDoc(a, "ID", "image/jpeg", byteArrayOf(1, 2, 3))
        // 86_400_000 ms is one day, so the appointment lies three days ahead.
        Store.appts.add(Appt("d1", "Court", System.currentTimeMillis() + 3 * 86_400_000L, "", ""))
        Store.people.add(Person("p1", "Ana", "", "555"))
        Store.checks["id"] = mutableSetOf(0)
        Store.save(a); Reminders.reschedule(a)
        App.tap(a, "settings"); App.tap(a, "erase"); assertTrue(App.has(a, "erase_body")); App.tap(a, "erase")
        assertEquals(L.t("erased"), toast())
        assertTrue(Store.docs.isEmpty() && Store.appts.isEmpty() && Store.people.isEmpty() && Store.checks.isEmpty())
        assertFalse(Pin.isSet(a))
        assertTrue(Store.vault(a).list().isNullOrEmpty())
        assertTrue(shadowOf(a.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
        // After a restart the lists stay empty, so erase cleared what was saved as well as memory.
        App.restart(); assertTrue(Store.docs.isEmpty() && Store.people.isEmpty())
    }

    @Test fun languageSwitchFollowsAtOnce() {
        // 4 March 2030, 10:00 local time. set leaves the milliseconds at their current value.
        val at = Calendar.getInstance().apply { set(2030, Calendar.MARCH, 4, 10, 0, 0) }.timeInMillis
        val a = App.start("en")
        Store.appts.add(Appt("d1", "Court", at, "", "")); Store.save(a); Reminders.reschedule(a)
        App.tap(a, "settings"); App.tap(a, "Español")
        assertEquals("Ajustes", (App.find(a, "settings") as android.widget.TextView).text.toString())
        val alarm = shadowOf(a.getSystemService(AlarmManager::class.java)).scheduledAlarms.first()
        // The alarm scheduled in English must now carry a Spanish body, so the switch reaches
        // pending reminders.
        assertTrue(shadowOf(alarm.operation).savedIntent.getStringExtra("body")!!.startsWith("Mañana"))
        App.tap(a, "close"); App.tap(a, "tab_dates")
        assertTrue(App.has(a, "Documentos") && App.top(a).any { it is android.widget.TextView && it.text.contains("4 de marzo de 2030") })
        App.tap(a, "settings"); App.tap(a, "Kreyòl ayisyen"); App.tap(a, "close")
        // Kreyòl dates begin with the weekday, unlike the Spanish long date above.
        assertTrue(App.has(a, "Randevou mwen") && App.top(a).any { it is android.widget.TextView && it.text.startsWith("lendi 4 mas 2030") })
    }
}
