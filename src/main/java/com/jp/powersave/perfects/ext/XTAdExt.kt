package com.jp.powersave.perfects.ext

import android.app.Activity
import android.view.ViewGroup

// Ad gates: no ad SDK is in the app, so each gate runs its block at once and the container stays empty.

fun Activity.loadGGIn(block: () -> Unit) {
    block()
}

/**
 * JvmName keeps this function apart from the extension above, which compiles to the same static
 * JVM signature.
 */
@JvmName("loadGGInFor")
fun loadGGIn(activity: Activity, block: () -> Unit) {
    block()
}

fun Activity.loadGGVideo(block: () -> Unit) {
    block()
}

fun loadGGNative(activity: Activity, container: ViewGroup, block: () -> Unit) {
    block()
}
