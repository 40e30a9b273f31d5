/*
 * The people tab (a form, and call, edit and delete on each person) and the help tab (the guides,
 * whose ticked steps are kept in Store.checks under the guide's id).
 */
package com.meldezo.safepocket

import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.View
import android.widget.CheckBox

fun MainActivity.people(): View = list("people", listOf(button("add_person") { personForm(null) }), Store.people.map { p ->
    item(listOf(p.name, p.role, p.phone)).apply {
        addView(row(button("call") { open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + p.phone))) },
            button("edit") { personForm(p) },
            button("delete") { confirmDelete { Store.people.remove(p); changed() } }))
    }
})

private fun MainActivity.personForm(p: Person?) {
    val form = col()
    val name = field(form, "pname", value = p?.name)
    val role = field(form, "prole", "prole_hint", p?.role)
    val phone = field(form, "pphone", value = p?.phone).apply { inputType = InputType.TYPE_CLASS_PHONE }
    ask(L.t(if (p == null) "add_person" else "edit"), null, form, "save") {
        val n = Person(p?.id ?: Store.newId(), name.text.toString().trim(), role.text.toString().trim(), phone.text.toString().trim())
        if (p == null) Store.people.add(n) else Store.people[Store.people.indexOf(p)] = n
        changed()
    }
}

fun MainActivity.guides(): View = list("guides", emptyList(), Guides.now().map { g ->
    val ticks = Store.checks[g.id].orEmpty()
    col(text(g.title, 18f), text(L.t("done_of").format(ticks.size, g.steps.size))).apply {
        g.steps.forEachIndexed { i, s ->
            addView(CheckBox(context).apply {
                text = s.text; isChecked = i in ticks
                setOnCheckedChangeListener { _, on ->
                    Store.checks.getOrPut(g.id) { mutableSetOf() }.apply { if (on) add(i) else remove(i) }
                    changed()
                }
            })
            s.link?.let { l -> addView(button("open_link") { open(Intent(Intent.ACTION_VIEW, Uri.parse(l))) }) }
        }
    }
})
