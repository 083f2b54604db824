/*
 * A single Robolectric test drives the fourth tab's check, which runs three steps about two
 * seconds apart and then offers a rerun. The RxJava 2 computation scheduler is replaced by ticks
 * and the RxJava 1 one by clicks, so time passes only when later() advances them. tearDown resets
 * both plugin sets and stops Koin. Errors routed to RxJava 2's error handler are collected and
 * must stay empty after the fragment is detached mid-run.
 */
package com.jp.powersave.perfects.ui.start

import android.view.View
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.MainActivity
import com.jp.powersave.perfects.ui.home.SafeSpeedFreagment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rx.plugins.RxJavaHooks
import java.util.concurrent.TimeUnit

/** The fourth tab's safety check, with RxJava's clocks (the click throttle and the ticks) driven by the test. */
@RunWith(RobolectricTestRunner::class)
class SafeSpeedTest {
    private val ticks = TestScheduler()
    private val clicks = rx.schedulers.TestScheduler()

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxJavaHooks.reset()
        stopKoin()
    }

    @Test
    fun checkRunsToSafeAndGuardsAgainstASecondRun() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Set after the activity is built, so only schedulers requested from here on run on the
        // test clocks.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        RxJavaHooks.setOnComputationScheduler { clicks }
        main.findViewById<View>(R.id.ll_four).performClick()
        waitFor("tab") { main.supportFragmentManager.fragments.any { it is SafeSpeedFreagment && it.view != null } }
        val root = main.supportFragmentManager.fragments.first { it is SafeSpeedFreagment }.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        // Moves the click clock 3 seconds so any throttle window has passed, the tick clock s
        // seconds, then idles the main looper once.
        fun later(s: Long) { clicks.advanceTimeBy(3, TimeUnit.SECONDS); ticks.advanceTimeBy(s, TimeUnit.SECONDS); waitFor { true } }
        val start = root.findViewById<View>(R.id.tv_start)
        assertEquals("开始检测", text(R.id.tv_start))
        start.performClick()
        // later(0) runs only what is due now: the run has started but step one still waits.
        later(0)
        assertEquals("检测中", text(R.id.tv_start))
        assertEquals("待检查", text(R.id.tv_progress_name_1))
        later(2)
        assertEquals("安全", text(R.id.tv_progress_name_1))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_progress_complate_1).visibility)
        // The earlier later calls moved the click clock past the throttle, so this click reaches
        // the running check, which answers with a toast.
        start.performClick()
        assertEquals("正在检测中...", toastText())
        later(2)
        assertEquals("安全", text(R.id.tv_progress_name_2))
        assertEquals("待检查", text(R.id.tv_progress_name_3))
        // Two more seconds, six in all, finish step three and end the run.
        later(2)
        assertEquals("安全", text(R.id.tv_progress_name_3))
        assertEquals(View.GONE, root.findViewById<View>(R.id.progressbar_3).visibility)
        assertEquals("再次检测", text(R.id.tv_start))
        start.performClick()
        later(0)
        assertEquals("检测中", text(R.id.tv_start))
        // A run whose view goes away while the fragment stays must stop with the view.
        main.supportFragmentManager.run { beginTransaction().detach(fragments.first { it is SafeSpeedFreagment }).commitNow() }
        // Six seconds would finish a whole run; with the view gone, none of those ticks may raise
        // an error.
        later(6)
        assertEquals(emptyList<Throwable>(), errors)
    }
}
