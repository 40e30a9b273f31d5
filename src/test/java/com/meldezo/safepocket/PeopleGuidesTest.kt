/*
 * Checks the people tab end to end by adding, editing, dialling and deleting one person. It also
 * checks the guides tab, whose ticks are counted on screen, kept in Store.checks and shown again
 * after a fresh start.
 */
package com.meldezo.safepocket

import android.content.Intent
import android.widget.CheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PeopleGuidesTest {
    @Test fun addEditCallDeleteAPerson() {
        val a = App.start("en")
        App.tap(a, "tab_people"); App.tap(a, "add_person")
        assertTrue(App.has(a, "pname") && App.has(a, "prole") && App.has(a, "pphone"))
        // App.type fills one field per value: name, role, phone.
        App.type(a, "Ana Ruiz", "Caseworker", "555-0100"); App.tap(a, "save")
        assertTrue(App.has(a, "Ana Ruiz") && App.has(a, "Caseworker") && App.has(a, "555-0100"))
        // Only two values are typed, so the phone stays 555-0100 for the dial below.
        App.tap(a, "edit"); App.type(a, "Ana Ruiz", "Lawyer"); App.tap(a, "save")
        assertEquals(listOf("Lawyer"), Store.people.map { it.role })
        App.tap(a, "call")
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:555-0100", dial.action to dial.data.toString())
        App.tap(a, "delete"); App.tap(a, "delete")
        assertTrue(Store.people.isEmpty() && App.has(a, "people_empty"))
    }

    @Test fun ticksAreCountedKeptAndLinksOpen() {
        var a = App.start("en")
        val g = Guides.now().first()
        App.tap(a, "tab_guides")
        assertTrue(App.has(a, L.t("done_of").format(0, g.steps.size)))
        App.tap(a, g.steps[0].text); App.tap(a, g.steps[2].text)
        assertTrue(App.has(a, L.t("done_of").format(2, g.steps.size)))
        // Ticking 0 and 2, then unticking 2 and ticking 1, leaves {0, 1}, which must survive the
        // new start.
        App.tap(a, g.steps[2].text); App.tap(a, g.steps[1].text)
        a = App.start()
        App.tap(a, "tab_guides")
        assertEquals(setOf(0, 1), Store.checks[g.id])
        assertTrue(App.top(a).filterIsInstance<CheckBox>().take(3).map { it.isChecked } == listOf(true, true, false))
        App.tap(a, "open_link")
        val view = shadowOf(a).nextStartedActivity
        // The link checked is that of the first step that has one.
        assertEquals(Intent.ACTION_VIEW to g.steps.first { it.link != null }.link, view.action to view.data.toString())
    }
}
