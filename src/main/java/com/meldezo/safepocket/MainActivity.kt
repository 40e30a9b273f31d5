/*
 * The app's one screen host. A first run picks the language and shows the welcome; while a PIN is
 * set, the lock comes before anything else each time the screen is opened. Then the four tabs,
 * with settings or a paper shown over them as a page. Views are built in code.
 */
package com.meldezo.safepocket

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

class MainActivity : Activity() {
    // 1: the language, 2: the welcome, 0: the app.
    private var step = 0
    private var unlocked = false
    // Set while the camera or the picker works for us, so coming back does not lock.
    private var away = false
    private var tab = 0
    // Settings or a paper, shown over the tabs until closed.
    var page: (() -> View)? = null

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        Store.cleanTemp(this)
        if (!L.hasChosen(this)) step = 1
        show()
    }

    override fun onRestart() {
        super.onRestart()
        if (!away) { unlocked = false; show() }
        away = false
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (page == null) super.onBackPressed() else { page = null; show() }
    }

    override fun onActivityResult(req: Int, res: Int, data: Intent?) {
        if (res == RESULT_OK) paperResult(req, data)
    }

    fun show() {
        val v = when {
            step == 1 -> col(text(L.t("pick_lang"), 22f), langs(), button("continue") {
                if (!L.hasChosen(this)) L.set(this, L.code)
                step = 2; show()
            })
            step == 2 -> col(text(L.t("welcome_title"), 22f), text(L.t("welcome_body")),
                button("set_pin") { newPin { step = 0; show() } }, button("skip") { step = 0; show() })
            Pin.isSet(this) && !unlocked -> lock()
            else -> page?.invoke() ?: tabs()
        }
        // The root takes the bars' insets as its padding, so the screen keeps its own.
        val root = FrameLayout(this).apply { addView(v) }
        setContentView(root); root.padForSystemBars()
    }

    private fun tabs(): View {
        val head = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL; setPadding(dp(16), 0, dp(8), 0)
            addView(text(L.t("app"), 22f), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(button("settings") { page = { scroll(settings()) }; show() })
        }
        val bar = LinearLayout(this)
        listOf("tab_papers", "tab_dates", "tab_people", "tab_guides").forEachIndexed { i, k ->
            bar.addView(button(k) { tab = i; show() }.apply { isEnabled = i != tab }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        val body = when (tab) { 0 -> papers(); 1 -> dates(); 2 -> people(); else -> guides() }
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(head); addView(scroll(body), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)); addView(bar)
        }
    }

    private fun lock(): View {
        val pin = pinField()
        val wrong = text(L.t("pin_wrong")).apply { visibility = View.GONE }
        return col(text(L.t("app"), 22f), text(L.t("pin_enter")), pin, wrong,
            button("unlock") {
                if (Pin.check(this, pin.text.toString())) { unlocked = true; show() }
                else { wrong.visibility = View.VISIBLE; pin.setText("") }
            },
            button("pin_forgot") { ask(L.t("pin_forgot"), L.t("pin_forgot_body"), null, "erase") { erase() } })
    }

    private fun settings(): View {
        val on = Pin.isSet(this)
        val pinButtons = if (on) arrayOf(button("change_pin") { newPin { show() } }, button("remove_pin") { Pin.clear(this); show() })
            else arrayOf(button("set_pin") { newPin { show() } })
        return col(text(L.t("settings"), 22f), text(L.t("language"), 18f), langs(),
            text(L.t("pin"), 18f), text(L.t(if (on) "pin_on" else "pin_off")), *pinButtons,
            button("about") { AlertDialog.Builder(this).setTitle(L.t("about")).setMessage(L.t("about_body"))
                .setPositiveButton(L.t("close"), null).show() },
            button("erase") { ask(L.t("erase_q"), L.t("erase_body"), null, "erase") { erase() } },
            button("close") { page = null; show() })
    }

    // Picking a language rebuilds the screen in it and re-labels the armed reminders.
    private fun langs() = RadioGroup(this).apply {
        listOf("en" to "English", "es" to "Español", "ht" to "Kreyòl ayisyen").forEach { (code, name) ->
            addView(RadioButton(context).apply {
                text = name; textSize = 18f; isChecked = L.code == code
                setOnClickListener { L.set(this@MainActivity, code); Reminders.reschedule(this@MainActivity); show() }
            })
        }
    }

    // pin_new, then pin_again; a bad length or a mismatch starts over.
    private fun newPin(done: () -> Unit) {
        val a = pinField()
        ask(L.t("pin_new"), null, a, "save") {
            val p = a.text.toString()
            if (p.length !in 4..8 || !p.all(Char::isDigit)) { say("pin_short"); newPin(done); return@ask }
            val b = pinField()
            ask(L.t("pin_again"), null, b, "save") {
                if (b.text.toString() != p) { say("pin_mismatch"); newPin(done) }
                else { Pin.set(this, p); unlocked = true; done() }
            }
        }
    }

    private fun pinField() = EditText(this).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    // Every paper file and all of Store's data go, even a data file that could not be read; the PIN
    // is cleared and the alarms cancelled.
    private fun erase() {
        Store.vault(this).deleteRecursively(); Store.cleanTemp(this); deleteFile("data.bin")
        Store.docs.clear(); Store.appts.clear(); Store.people.clear(); Store.checks.clear()
        Store.save(this); Pin.clear(this); Reminders.reschedule(this)
        page = null; say("erased"); show()
    }

    fun forResult(i: Intent, req: Int) {
        away = true
        try { startActivityForResult(i, req) } catch (e: ActivityNotFoundException) { away = false; say("cant_open") }
    }

    fun open(i: Intent) = try { startActivity(i) } catch (e: ActivityNotFoundException) { say("cant_open") }

    /** Saves the lists, re-arms the alarms when dates changed, and shows the screen again. */
    fun changed(alarms: Boolean = false) {
        Store.save(this); if (alarms) Reminders.reschedule(this); show()
    }

    // Small builders shared by the tabs.
    fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()

    fun col(vararg vs: View) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL; setPadding(dp(16), dp(12), dp(16), dp(12)); vs.forEach { addView(it) }
    }

    fun row(vararg vs: View) = LinearLayout(this).apply { vs.forEach { addView(it) } }

    fun scroll(v: View) = ScrollView(this).apply { addView(v) }

    fun text(s: String, size: Float = 16f) = TextView(this).apply {
        text = s; textSize = size; setPadding(0, dp(4), 0, dp(4))
        if (size > 16f) setTypeface(typeface, Typeface.BOLD)
    }

    fun button(key: String, go: () -> Unit) = Button(this).apply { text = L.t(key); setOnClickListener { go() } }

    fun field(form: LinearLayout, label: String, hint: String = "", value: String? = null) = EditText(this).also {
        form.addView(text(L.t(label))); it.hint = if (hint.isEmpty()) "" else L.t(hint); it.setText(value); form.addView(it)
    }

    fun say(key: String) = Toast.makeText(this, L.t(key), Toast.LENGTH_LONG).show()

    fun ask(title: String, body: String?, view: View?, yes: String, go: () -> Unit): AlertDialog =
        AlertDialog.Builder(this).setTitle(title).setMessage(body).setView(view)
            .setPositiveButton(L.t(yes)) { _, _ -> go() }.setNegativeButton(L.t("cancel"), null).show()

    fun confirmDelete(go: () -> Unit) = ask(L.t("delete_q"), L.t("delete_body"), null, "delete", go)

    /** A tab: its title, subtitle and actions, then its items or its empty text. */
    fun list(name: String, actions: List<View>, items: List<View>) = col(text(L.t("${name}_title"), 22f), text(L.t("${name}_sub"))).apply {
        actions.forEach { addView(it) }
        if (items.isEmpty()) addView(text(L.t("${name}_empty"))) else items.forEach { addView(it) }
    }

    /** One entry of a list: a bold first line, the others below, tapped as a whole when go is given. */
    fun item(lines: List<String>, go: (() -> Unit)? = null) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL; setPadding(0, dp(8), 0, dp(8))
        lines.filter { it.isNotBlank() }.forEachIndexed { i, s -> addView(text(s, if (i == 0) 18f else 15f)) }
        go?.let { g -> setOnClickListener { g() } }
    }
}
