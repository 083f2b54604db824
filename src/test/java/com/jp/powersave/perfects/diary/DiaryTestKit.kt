package com.jp.powersave.perfects.diary

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/** Shared set-up of the diary tests: a virtual clock for the 2 s click throttles, and view helpers. */
abstract class DiaryTestKit {
    /**
     * Virtual clock that stands in for RxJava's computation scheduler, so the 2 s click throttles
     * can be passed without waiting.
     */
    private val clock = TestScheduler()

    @Before
    fun hookClock() {
        // Set before any activity is built, so every throttle created later runs on this clock.
        RxJavaHooks.setOnComputationScheduler { clock }
    }

    @After
    fun tearDown() {
        // Resets the hooks so later tests get real schedulers again.
        RxJavaHooks.reset()
        // Each test's application starts Koin again, and a second start without a stop fails.
        stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** A tap on a throttled view, after the throttle window has passed. */
    fun tap(v: View) {
        // 3 s is more than the 2 s window, so even a tap right after an earlier one gets through.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        v.performClick()
        idle()
    }

    fun calendar(): DiaryCalendarActivity =
        Robolectric.buildActivity(DiaryCalendarActivity::class.java).setup().get()

    /** Builds the activity that [from] started last; it must be WriteDiaryActivity. */
    fun writeFrom(from: Activity): WriteDiaryActivity {
        // Reading nextStartedActivity takes the intent off the queue, so each call sees the next
        // activity that was started.
        val next = shadowOf(from).nextStartedActivity!!
        check(next.component!!.className == WriteDiaryActivity::class.java.name)
        return Robolectric.buildActivity(WriteDiaryActivity::class.java, next).setup().get()
    }

    fun WriteDiaryActivity.fill(title: String, content: String) {
        v<TextView>(R.id.et_title).text = title
        v<TextView>(R.id.et_content).text = content
    }

    /** Clicks row [pos] of the list [rv] inside a laid-out window or dialog. */
    fun clickRow(rv: RecyclerView, pos: Int) {
        // A list in a dialog or in a window that was never laid out has width 0 and no view
        // holders. Measuring it at most 1000 x 3000 and laying it out creates the rows.
        if (rv.width == 0) { rv.measure(spec(1000), spec(3000)); rv.layout(0, 0, 1000, 3000) }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    private fun spec(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.AT_MOST)

    fun latestDialog() = ShadowDialog.getLatestDialog()!!

    /** The calendar's day cell showing [day] in the shown month. */
    fun dayCell(root: ViewGroup, day: Int): TextView {
        val out = ArrayList<View>()
        root.findViewsWithText(out, day.toString(), View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText also matches substrings ("1" finds "10" and "21"), so only cells whose
        // whole text is the day number are kept.
        return out.map { it as TextView }.first { it.text.toString() == day.toString() }
    }

    fun saved(id: Int, time: IntArray, title: String = "t$id") =
        DiaryUtils.insertDiary(WriteRecordBean(id, time, title, "c$id"))
}
