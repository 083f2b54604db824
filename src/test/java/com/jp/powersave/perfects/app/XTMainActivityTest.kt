/*
 * Exercises MainActivity's bottom bar and other controls under Robolectric. Each tab click must
 * leave exactly one tab fragment visible, give that tab its selected icon and turn home's icon to
 * unselected. Returning to a tab must reuse its fragment rather than add a new one. The remaining
 * tests cover recreation, the progress dialog, the settings icon's request code and pressing back
 * twice to exit. Koin is stopped after each test so the next application can start it again.
 */
package com.jp.powersave.perfects.app

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.DiaryFragment
import com.jp.powersave.perfects.ui.MainActivity
import com.jp.powersave.perfects.ui.XTProgressDialogFragment
import com.jp.powersave.perfects.ui.home.SafeSpeedFreagment
import com.jp.powersave.perfects.ui.home.XTHomeFragment
import com.jp.powersave.perfects.ui.mine.XTMeActivity
import com.jp.powersave.perfects.ui.ring.XTRingFragment
import com.jp.powersave.perfects.ui.start.ConstellationFragmentHLWC
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The main shell: five tabs, the settings icon, double-back exit. */
@RunWith(RobolectricTestRunner::class)
class XTMainActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // ImmersionBar adds a fragment of its own; only the tabs' fragments count.
    private fun tabFragments(a: MainActivity) = a.supportFragmentManager.fragments.filter { it.javaClass.name.startsWith("com.jp.") }

    /**
     * Reads which drawable resource the ImageView was given, so icons are compared by resource id
     * rather than by pixels.
     */
    private fun iconOf(a: MainActivity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun eachTabShowsOnlyItsFragmentAndSwapsIcons() {
        val a = main()
        val tabs = listOf(
            listOf(R.id.ll_two, R.id.iv_two, R.mipmap.tab_diary_select) to DiaryFragment::class.java,
            listOf(R.id.ll_three, R.id.iv_three, R.mipmap.tab_start_select) to ConstellationFragmentHLWC::class.java,
            listOf(R.id.ll_four, R.id.iv_four, R.mipmap.tab_secure_select) to SafeSpeedFreagment::class.java,
            listOf(R.id.ll_five, R.id.iv_five, R.mipmap.tab_ring_select) to XTRingFragment::class.java
        )
        // Home is the starting tab, so its icon must already be selected before any click.
        assertEquals(R.mipmap.tab_home_select, iconOf(a, R.id.iv_one))
        // Walks tabs two to five in order. After each click, idling runs the posted fragment
        // transaction. Then only the clicked tab's fragment may be visible, its icon must be
        // selected and home's icon must be unselected.
        for ((ids, fragment) in tabs) {
            a.findViewById<android.view.View>(ids[0]).performClick()
            ShadowLooper.idleMainLooper()
            val shown = tabFragments(a).filter { it.isAdded && !it.isHidden }
            assertEquals(listOf(fragment), shown.map { it.javaClass })
            assertEquals(ids[2], iconOf(a, ids[1]))
            assertEquals(R.mipmap.tab_home_unselect, iconOf(a, R.id.iv_one))
        }
        // Back to home: the same instance is shown again, nothing is added twice.
        a.findViewById<android.view.View>(R.id.ll_one).performClick()
        ShadowLooper.idleMainLooper()
        val fragments = tabFragments(a)
        // Five fragments after visiting every tab means each one was added once; later clicks only
        // hid and showed them.
        assertEquals(5, fragments.size)
        assertEquals(listOf(XTHomeFragment::class.java), fragments.filter { !it.isHidden }.map { it.javaClass })
        // Ring was the last tab chosen before home, so its icon must be back to unselected. The
        // label colours show the same switch: colorAccent for home and color_cccccc for the ring
        // label.
        assertEquals(R.mipmap.tab_ring_unselect, iconOf(a, R.id.iv_five))
        assertEquals(ContextCompat.getColor(a, R.color.colorAccent), a.findViewById<TextView>(R.id.tv_one).currentTextColor)
        assertEquals(ContextCompat.getColor(a, R.color.color_cccccc), a.findViewById<TextView>(R.id.tv_five).currentTextColor)
    }

    @Test
    fun recreatedActivityShowsOnlyHome() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.get().findViewById<android.view.View>(R.id.ll_three).performClick()
        ShadowLooper.idleMainLooper()
        // After tab three was chosen, the recreated activity may hold several fragments, but only
        // home may be visible.
        c.recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(XTHomeFragment::class.java), tabFragments(c.get()).filter { !it.isHidden }.map { it.javaClass })
    }

    @Test
    fun progressDialogDismissedRightAfterShowIsGone() {
        val a = main()
        // Dismissing straight after showing, before the looper has run the show, must still leave
        // no dialog fragment once the queue is drained.
        a.showProgressDialog(R.string.loaing)
        a.dismissProgressDialog()
        ShadowLooper.idleMainLooper()
        assertTrue(a.supportFragmentManager.fragments.none { it is XTProgressDialogFragment })
    }

    @Test
    fun settingsIconOpensMeScreen() {
        val a = main()
        a.findViewById<ImageView>(R.id.iv_setting).performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(XTMeActivity::class.java.name, started.intent.component!!.className)
        // The settings screen is started for a result, so its request code, 888, is part of what
        // is checked.
        assertEquals(888, started.requestCode)
    }

    @Test
    fun backTwiceExitsFirstPressToasts() {
        val a = main()
        // The first back press only shows the prompt toast and keeps the activity; a second press
        // straight after finishes it.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
