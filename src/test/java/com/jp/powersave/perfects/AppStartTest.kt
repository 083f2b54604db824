/*
 * Drives a full first start under Robolectric against a local stub API server. The launcher
 * activity shows the consent dialog, and agreeing starts a delay of about four seconds before
 * MainActivity opens. The main screen's visible texts are then printed, and its drawn view tree is
 * saved as a PNG. The server lives as long as the test instance, and tearDown stops both it and
 * Koin so the next test can start them again.
 */
package com.jp.powersave.perfects

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jp.powersave.perfects.config.XTAgreeConfig
import com.jp.powersave.perfects.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer
import java.io.File
import java.time.Duration

/** The README's start: the app as a phone starts it, through consent to MainActivity; prints its texts and saves a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
class AppStartTest {
    private val server = ApiStubServer.start(0)

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun startsThroughConsentToMainActivity() {
        // The app's requests are pointed at the stub server through this property, so it is set
        // before any activity is built.
        System.setProperty("api.host", server.baseUrl)
        XTAgreeConfig.saveAgreement(false) // a first start: Blankj's cached store may hold an earlier test's consent
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The activity class is taken from the launch intent rather than named in the test, so the
        // test opens whatever the launcher would open.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(cls, launch).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(XTAgreeConfig.isAgree())
        // 3900 ms is just short of the splash delay, so nothing may have started yet. The next 100
        // ms brings the total to 4000 ms, and MainActivity must then have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Robolectric records the start but does not launch the activity, so MainActivity is built
        // here from the started intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Thirty rounds of 100 ms looper time plus 50 ms real sleep give background work about 1.5
        // s of wall time, and the looper 3 s, to post results back before the screen is read.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。")) // the analytics SDK found its asms module
        val root = main.window.decorView
        val texts = mutableListOf<String>()
        collect(root, texts)
        println("MainActivity shows: " + texts.joinToString(" | "))
        // The bitmap takes the decor view's laid-out size. Native graphics mode and the fixed
        // w393dp-h851dp xxhdpi qualifiers give real pixels at a known screen size.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target").mkdirs()
        File("target/main-screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to " + File("target/main-screen.png").absolutePath)
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so texts inside hidden or gone
     * containers are left out; blank texts are skipped too.
     */
    private fun collect(v: View, out: MutableList<String>) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
}
