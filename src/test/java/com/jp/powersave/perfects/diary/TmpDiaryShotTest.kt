package com.jp.powersave.perfects.diary

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.calcore.utils.CalendarUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
class TmpDiaryShotTest : DiaryTestKit() {
    private fun shot(a: Activity, n: String) {
        idle()
        val root = a.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("/tmp/diary_$n.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test
    fun shots() {
        val t = CalendarUtil.getCurrentDate()
        saved(1, t); saved(2, intArrayOf(t[0], t[1], 3), "另一天")
        val cal = calendar()
        shot(cal, "cal")
        clickRow(cal.v(R.id.rcv_diary), 0)
        val w = writeFrom(cal)
        shot(w, "write_locked")
        tap(cal.v(R.id.iv_add))
        val w2 = writeFrom(cal)
        shot(w2, "write_new")
        w2.v<android.view.View>(R.id.ll_select_weather).performClick(); idle()
        val d = latestDialog(); val r = d.window!!.decorView
        val bmp = Bitmap.createBitmap(r.width.coerceAtLeast(1), r.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        r.draw(Canvas(bmp)); File("/tmp/diary_weather.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
