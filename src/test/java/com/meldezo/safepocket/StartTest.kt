package com.meldezo.safepocket

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    // The start command of the README: the first screen, saved as target/first-screen.png.
    @Test fun firstRunChoosesLanguageThenShowsTabs() {
        val a = App.start()
        assertTrue(App.has(a, "pick_lang"))
        App.shot(a, "target/first-screen.png")
        App.tap(a, "Español")
        assertEquals("Elige tu idioma", (App.find(a, "pick_lang") as android.widget.TextView).text)
        App.tap(a, "continue")
        assertTrue(App.has(a, "welcome_title") && App.has(a, "set_pin"))
        App.tap(a, "skip")
        assertTrue(App.has(a, "papers_title") && App.has(a, "papers_empty") && App.has(a, "settings"))
        for ((tab, empty) in listOf("tab_dates" to "dates_empty", "tab_people" to "people_empty")) {
            App.tap(a, tab); assertTrue(App.has(a, empty))
        }
        App.tap(a, "tab_guides"); assertTrue(App.has(a, "guides_sub"))
        assertTrue(L.hasChosen(a))
    }

    @Test fun dataIsSealedAndSurvivesARestart() {
        App.start("en")
        Store.people.add(Person("p1", "Ana Ruiz", "Lawyer", "555-0100"))
        Store.checks["id"] = mutableSetOf(2)
        Store.save(App.ctx)
        val raw = String(File(App.ctx.filesDir, "data.bin").readBytes(), Charsets.ISO_8859_1)
        assertFalse(raw.contains("Ana Ruiz") || raw.contains("people"))
        Store.people.clear()
        App.restart()
        assertEquals(listOf(Person("p1", "Ana Ruiz", "Lawyer", "555-0100")), Store.people)
        assertEquals(setOf(2), Store.checks["id"])
    }

    // GCM refuses a changed byte: the data is not loaded, and the app still starts.
    @Test fun aTamperedDataFileOpensNothing() {
        App.start("en")
        Store.people.add(Person("p1", "Ana Ruiz", "", "")); Store.save(App.ctx)
        val f = File(App.ctx.filesDir, "data.bin")
        f.writeBytes(f.readBytes().also { it[20] = (it[20] + 1).toByte() })
        val a = App.start()
        App.tap(a, "tab_people")
        assertTrue(Store.people.isEmpty() && App.has(a, "people_empty"))
    }
}
