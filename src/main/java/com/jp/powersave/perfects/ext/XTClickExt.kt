package com.jp.powersave.perfects.ext

import android.view.View

/**
 * A tap within 500 ms of the last handled one is dropped, so a double tap acts once.
 */
private const val CLICK_GAP = 500L

infix fun <T : View> T.click(block: (T) -> Unit) {
    // last belongs to this one listener, so each view keeps its own gap; starting at 0 lets the
    // first tap through.
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= CLICK_GAP) {
            last = now
            block(this)
        }
    }
}

fun click(view: View, block: () -> Unit) {
    view.click { block() }
}
