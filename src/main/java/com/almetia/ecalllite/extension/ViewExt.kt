/*
 * View helpers that write size and visibility only when the new value differs.
 */
package com.almetia.ecalllite.extension

import android.view.View
import android.view.ViewGroup

fun View.resize(width: Int, height: Int) {
    // The view must already have LayoutParams; there is no null check.
    val layoutParams = this.layoutParams
    if (layoutParams.width != width) {
        layoutParams.width = width
    }
    if (layoutParams.height != height) {
        layoutParams.height = height
    }
    // Assigning the params back makes the view request a new layout.
    this.layoutParams = layoutParams
}

fun View.resetVisibility(visibility: Int) {
    when (visibility) {
        // Any other int is ignored and leaves the view unchanged.
        View.VISIBLE, View.INVISIBLE, View.GONE -> {
            if (this.visibility != visibility) {
                this.visibility = visibility
            }
        }
    }
}

fun View.resetVisibility(visible: Boolean) {
    // False maps to GONE, not INVISIBLE.
    resetVisibility(if (visible) View.VISIBLE else View.GONE)
}
