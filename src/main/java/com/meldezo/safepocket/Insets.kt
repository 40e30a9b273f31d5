/*
 * Makes a view lay itself out clear of the system bars and cutout by turning window insets into
 * padding. It also makes a container view take the first focus itself. Call it once on the root
 * view after it is created.
 */
package com.meldezo.safepocket

import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

// Adds room for the status bar, navigation bar and any display cutout (and the keyboard on
// Android 15+) to the view's own padding, then holds the initial focus on that view.
fun View.padForSystemBars() {
    val own = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, ins ->
        var types = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
            types = types or WindowInsetsCompat.Type.ime()
        val b = ins.getInsets(types)
        v.setPadding(own[0] + b.left, own[1] + b.top, own[2] + b.right, own[3] + b.bottom)
        // Returning CONSUMED stops the insets here, so child views never apply them again.
        WindowInsetsCompat.CONSUMED
    }
    // Asks for an insets pass now, so the padding is set on first layout.
    ViewCompat.requestApplyInsets(this)
    if (this is ViewGroup) holdInitialFocus()
}

fun ViewGroup.holdInitialFocus() {
    isFocusable = true
    isFocusableInTouchMode = true
    // With FOCUS_BEFORE_DESCENDANTS, requestFocus lands on the group itself rather than on its
    // first focusable child.
    descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
    requestFocus()
}
