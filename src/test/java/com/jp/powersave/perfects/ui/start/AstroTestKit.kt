package com.jp.powersave.perfects.ui.start

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Idles the main looper until [cond] holds (network answers from the stub server arrive on other threads). */
fun waitFor(what: String = "condition", cond: () -> Boolean) {
    // At most 200 rounds with 25 ms real sleeps, about 5 s, running looper tasks already due.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(25)
    }
    assertTrue("timed out waiting for $what", cond())
}

/** Text of the latest toast, whether a plain Toast or a Blankj toast with its own view. */
fun toastText(): String? = ShadowToast.getLatestToast()?.let { t ->
    ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.isNotEmpty() }
        ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
