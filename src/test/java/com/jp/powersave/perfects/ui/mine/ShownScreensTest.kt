/*
 * Shows the manage-space activity and two dialogs directly on that activity, then checks their
 * texts and how their buttons close them. Every test starts from the activity built in setUp.
 * stopKoin clears the global Koin context after each test, so no dependency state carries into the
 * next one.
 */
package com.jp.powersave.perfects.ui.mine

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.dlog.XTDBZDialog
import com.jp.powersave.perfects.ui.XTManageSpaceActivity
import com.jp.powersave.perfects.ui.splash.XTPermissionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Screens that nothing in the app opens by itself: the manage-space activity and two dialogs. */
@RunWith(RobolectricTestRunner::class)
class ShownScreensTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume so it has a visible window.
        // Both dialogs below need that window to show on.
        host = Robolectric.buildActivity(XTManageSpaceActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun manageSpaceActivityIsTheManifestsAndShowsItsLayout() {
        // The package manager returns the manifest's manageSpaceActivity attribute, so this checks
        // the declaration, not just that the class can be started.
        assertEquals(XTManageSpaceActivity::class.java.name, host.packageManager.getApplicationInfo(host.packageName, 0).manageSpaceActivityName)
        // The content frame's first child is the inflated layout root. isShown is true only if
        // that root and all of its ancestors are visible and attached.
        assertTrue(host.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).isShown)
    }

    @Test
    fun bzDialogShowsAndReportsItsButton() {
        var clicked = 0
        // The second argument picks the button label: 1 gives "去设置" and 0 gives "知道了", as asserted
        // below.
        val d = XTDBZDialog(host, 1)
        d.setOnBZClickLisenter { clicked++ }
        d.show()
        val set = d.findViewById<TextView>(R.id.tv_pre_set)
        assertEquals("去设置", set.text.toString())
        // One click both calls the listener once and dismisses the dialog, so the count and
        // isShowing are checked together.
        set.performClick()
        assertEquals(1, clicked)
        assertFalse(d.isShowing)
        val other = XTDBZDialog(host, 0).apply { show() }
        assertEquals("知道了", other.findViewById<TextView>(R.id.tv_pre_set).text.toString())
        other.findViewById<View>(R.id.iv_pre_cancle).performClick()
        assertFalse(other.isShowing)
    }

    @Test
    fun permissionDialogShowsItsCodeOnce() {
        // The code string picks the permission name: "1" shows "存储权限" and "0" shows "设备权限".
        val d = XTPermissionDialog(host, "1")
        d.show()
        assertEquals("存储权限", d.findViewById<TextView>(R.id.tv_permission_name).text.toString())
        d.dismiss()
        // After a dismiss, a second show leaves the dialog hidden, so one instance is shown at
        // most once.
        d.show()
        assertFalse(d.isShowing)
        val device = XTPermissionDialog(host, "0").apply { show() }
        assertEquals("设备权限", device.findViewById<TextView>(R.id.tv_permission_name).text.toString())
    }
}
