/*
 * Base class and top-level helpers for the ring tests. Before each test, RingTestBase points
 * api.host at a fresh stub server, makes every media source playable with a 1000 ms length and
 * clears the DownloadManager singleton; after each test it stops the server and Koin. openRingTab
 * must run before frag, main or v are used, since it is what sets them. The helpers move the
 * paused main looper, poll with a timeout, switch the network on and off, grant permissions, read
 * toasts, reach the private player and drive RecyclerView rows and pull gestures.
 */
package com.jp.powersave.perfects.ui.ring

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.download.DownloadManager
import com.jp.powersave.perfects.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer
import java.time.Duration

/** Shared set-up of the ring tests: the stub server, previewable audio, a fresh downloader, helpers. */
abstract class RingTestBase {
    /**
     * Each test instance gets its own server on a free port.
     */
    val server: ApiStubServer = ApiStubServer.start(0)
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var main: MainActivity
    lateinit var frag: XTRingFragment

    @Before
    fun ringSetUp() {
        System.setProperty("api.host", server.baseUrl)
        // Every source reports a 1000 ms duration with no preparation delay, so a track ends once
        // 1000 ms of looper time has passed.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Clearing the singleton keeps download state from one test out of the next.
        resetDownloader()
    }

    @After
    fun ringTearDown() {
        server.stop()
        stopKoin()
    }

    /** Opens MainActivity's fifth tab and waits for its column tabs. */
    fun openRingTab(waitColumns: Boolean = true) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_five)!!.performClick()
        // The fragment attaches after the tab click, so the test waits until its view exists.
        waitFor("ring tab") { main.supportFragmentManager.fragments.any { it is XTRingFragment && it.view != null } }
        frag = main.supportFragmentManager.fragments.first { it is XTRingFragment } as XTRingFragment
        // A full first load gives 20 columns.
        if (waitColumns) waitFor("columns") { frag.columnList.size == 20 }
    }

    /**
     * The !! fails the test at once if the fragment's view has no such id.
     */
    fun <T : View> v(id: Int): T = frag.requireView().findViewById(id)!!
}

/**
 * Advances the main looper's clock by ms and runs every task that falls due; the default is 10 ms.
 */
fun idle(ms: Long = 10) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun waitFor(what: String, cond: () -> Boolean) {
    // Up to 300 rounds of 20 ms looper time and 20 ms real sleep, about 6 s of each, returning as
    // soon as the condition holds. The final check names what timed out.
    repeat(300) { idle(20); if (cond()) return; Thread.sleep(20) }
    assertTrue("timed out waiting for $what", cond())
}

/**
 * Sets the private static instance field to null through reflection; the receiver is null because
 * the field is static.
 */
fun resetDownloader() = DownloadManager::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

private var network: NetworkInfo? = null

fun online(on: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // The current network is saved when going offline, so that online(true) can put the same
    // object back.
    if (!on) network = cm.activeNetworkInfo
    shadowOf(cm).setActiveNetworkInfo(if (on) network else null)
}

fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * Sets the write-settings app-op for this app's uid to allowed or errored.
 */
fun canWrite(allowed: Boolean) = RuntimeEnvironment.getApplication().let {
    shadowOf(it.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
        Process.myUid(), it.packageName, if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The MediaPlayer that [owner] previews with. */
fun player(owner: Any) = owner.javaClass.getDeclaredField("mMideaPlayer").run { isAccessible = true; get(owner) } as MediaPlayer

/** The laid-out row view at [pos] of [rv]. */
fun row(rv: RecyclerView, pos: Int): View {
    // Scrolling and then idling lays out the holder, so findViewHolderForAdapterPosition finds it;
    // the !! fails if no holder is there.
    rv.scrollToPosition(pos)
    idle()
    return rv.findViewHolderForAdapterPosition(pos)!!.itemView
}

fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

/** Scrolls [rv] to its end and drags up inside [layout], as a pull for the next page. */
fun pullUp(layout: View, rv: RecyclerView) {
    // Scrolling to the last item first puts the list at its end, where a drag asks for the next
    // page.
    rv.scrollToPosition(rv.adapter!!.itemCount - 1)
    idle()
    val t = SystemClock.uptimeMillis()
    // All four events share one timestamp and x = 100. y goes from 300 to 150, an upward drag of
    // 150 px.
    listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_MOVE to 150f,
        MotionEvent.ACTION_UP to 150f).forEach { (a, y) ->
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100f, y, 0))
    }
    idle()
}
