/*
 * Checks the first run and persistence. The language picker leads to a welcome screen and four
 * tabs, and data saved by Store is unreadable in data.bin yet reloads after a restart. A tampered
 * file loads nothing, and padForSystemBars adds bar insets to a view's padding.
 */
package com.meldezo.safepocket

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.io.File
import org.junit.Assert.assertArrayEquals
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
        // On a fresh run start opens on the picker, and L.hasChosen must be true by the end.
        val a = App.start()
        assertTrue(App.has(a, "pick_lang"))
        App.shot(a, "target/first-screen.png")
        App.tap(a, "Español")
        // Picking Spanish retitles the picker at once, before continue.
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
        // ISO_8859_1 maps bytes to chars one to one, so neither the name nor the word people may
        // appear in the raw file.
        val raw = String(File(App.ctx.filesDir, "data.bin").readBytes(), Charsets.ISO_8859_1)
        assertFalse(raw.contains("Ana Ruiz") || raw.contains("people"))
        // Clearing memory first means only the reload can bring the person back.
        Store.people.clear()
        App.restart()
        assertEquals(listOf(Person("p1", "Ana Ruiz", "Lawyer", "555-0100")), Store.people)
        assertEquals(setOf(2), Store.checks["id"])
    }

    // GCM refuses a changed byte: the data is not loaded, the app still starts, and the file is
    // not written over until the user erases everything.
    @Test fun aTamperedDataFileOpensNothing() {
        App.start("en")
        Store.people.add(Person("p1", "Ana Ruiz", "", "")); Store.save(App.ctx)
        val f = File(App.ctx.filesDir, "data.bin")
        // Byte 20 changes by one. 127 + 1 wraps to -128 through toByte, so the value always
        // differs.
        val bad = f.readBytes().also { it[20] = (it[20] + 1).toByte() }
        f.writeBytes(bad)
        val a = App.start()
        App.tap(a, "tab_people")
        assertTrue(Store.people.isEmpty() && App.has(a, "people_empty"))
        Store.save(a)
        assertArrayEquals(bad, f.readBytes())
        App.tap(a, "settings"); App.tap(a, "erase"); App.tap(a, "erase")
        // After erase, saving works again and the new data reloads.
        Store.people.add(Person("p2", "Luis", "", "")); Store.save(a)
        App.restart()
        assertEquals("Luis", Store.people.single().name)
    }

    // A root's own padding stays, with the bars' insets added to it.
    @Test fun insetsAddToTheRootsOwnPadding() {
        val v = android.widget.TextView(App.ctx).apply { setPadding(10, 10, 10, 10); padForSystemBars() }
        val bars = androidx.core.graphics.Insets.of(0, 24, 0, 48)
        ViewCompat.dispatchApplyWindowInsets(v, WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), bars).build())
        // Own padding plus bars: 10+0, 10+24, 10+0 and 10+48 give 10, 34, 10 and 58.
        assertEquals(listOf(10, 34, 10, 58), listOf(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom))
    }
}
