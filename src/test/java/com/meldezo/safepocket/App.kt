package com.meldezo.safepocket

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import java.io.File
import stubs.AndroidKeyStoreStub

// Test helpers: start the app as a new process would, and find and tap views by their text.
object App {
    val ctx get() = RuntimeEnvironment.getApplication()

    /** A new process: Store forgets what it holds and SafePocketApp starts again. */
    fun restart() {
        AndroidKeyStoreStub.install()
        Store::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(null, false)
        // FileProvider keeps its roots for the life of the process; each test has a new cache folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        (ctx as SafePocketApp).onCreate()
    }

    /** Starts the launcher activity; with a language given, the first run is over already. */
    fun start(lang: String? = null): MainActivity {
        lang?.let { L.set(ctx, it) }
        restart()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** What is on top: the open dialog, else the activity. */
    fun top(a: Activity): List<View> = all(dialog()?.window?.decorView ?: a.window.decorView)

    private fun all(a: Activity, s: String) = L.t(s).let { t -> top(a).filter { it is TextView && it.isShown && it.text.toString() == t } }

    /** Finds a key of L's (or a literal) shown on top. */
    fun find(a: Activity, s: String): View? = all(a, s).firstOrNull()

    fun has(a: Activity, s: String) = find(a, s) != null

    /** Taps a text as a finger would: the nearest view that takes clicks gets it. */
    fun tap(a: Activity, s: String) {
        all(a, s).firstNotNullOfOrNull { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } }
            ?.performClick() ?: error("nothing to tap: $s")
        idle()
    }

    /** Types into the fields on top, in order. */
    fun type(a: Activity, vararg values: String) =
        top(a).filterIsInstance<EditText>().zip(values).forEach { (e, v) -> e.setText(v) }

    fun shot(a: Activity, path: String) {
        val v = a.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File(path).apply { parentFile?.mkdirs() }.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
