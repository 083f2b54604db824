/*
 * Tests the settings screen against the stub API server: the version label, the push switch, the
 * update check and its download dialog, the agreement rows, the about screen and the two
 * consent-withdrawal flows. setUp points api.host at the server before building the activity, so
 * every test starts with a resumed XTMeActivity that talks to the stub. Dialogs are read with
 * ShadowDialog.getLatestDialog, which returns the most recently shown one. The private Dialog
 * extensions read a TextView's text or click a view inside a dialog.
 */
package com.jp.powersave.perfects.ui.mine

import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.config.XTAConfig
import com.jp.powersave.perfects.config.XTAgreeConfig
import com.jp.powersave.perfects.dlog.XTDeleteUserDialog
import com.jp.powersave.perfects.dlog.XTNewVersionDialog
import com.jp.powersave.perfects.dlog.XTUnRegistAccountDialog
import com.jp.powersave.perfects.ui.splash.SplashActivityZs
import com.jp.powersave.perfects.ui.splash.XTAgreementDialog
import com.jp.powersave.perfects.ui.start.toastText
import com.jp.powersave.perfects.ui.start.waitFor
import com.jp.powersave.perfects.ui.web.XTWebActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubserver.ApiStubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class XTMeActivityTest {
    private val server = ApiStubServer.start(0)
    private lateinit var me: XTMeActivity

    @Before
    fun setUp() {
        System.setProperty("api.host", server.baseUrl)
        me = Robolectric.buildActivity(XTMeActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun click(id: Int) = me.findViewById<View>(id).performClick()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun showsVersionAndKeepsPushSwitch() {
        // The label is "V " followed by the installed version name, 1.0.0 here.
        assertEquals("V 1.0.0", me.findViewById<TextView>(R.id.tv_version).text.toString())
        // The switch starts selected. One click writes push = false into XTAConfig. A freshly
        // built activity then reads the stored value and comes up unselected, so the setting
        // outlives the instance.
        assertTrue(me.findViewById<View>(R.id.iv_check).isSelected)
        click(R.id.iv_check)
        assertFalse(XTAConfig.getInstance().push)
        val again = Robolectric.buildActivity(XTMeActivity::class.java).setup().get()
        assertFalse(again.findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun newerVersionDownloadsAndInstalls() {
        // Mounted storage lets the download write its file. Robolectric's default is unmounted,
        // and updateBranches relies on that default.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        click(R.id.rl_update1)
        // The stub offers 1.1.0, which is newer than the installed 1.0.0, so the dialog opens. The
        // reply arrives off the main thread, so the test polls for it.
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is XTNewVersionDialog }
        val d = ShadowDialog.getLatestDialog()
        assertEquals("V1.1.0", d.text(R.id.tv_new_version))
        // A visible "later" button marks an update that is not forced.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.bt_noupdate).visibility)
        d.click(R.id.bt_update)
        // Tapping update hides the button row while the download runs.
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_button).visibility)
        var install: Intent? = null
        // nextStartedActivity stays null until the install intent is fired, so the loop polls it
        // until the download ends.
        waitFor("installer") { install = shadowOf(me).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        // This is the standard MIME type for an APK. It is what makes the intent go to the package
        // installer.
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The message shows 100% once the whole file has arrived.
        assertEquals("升级中(100%)", d.text(R.id.tv_updatedialog_msg))
    }

    @Test
    fun updateBranches() {
        // not newer: the installed version equals the offered one
        shadowOf(me.packageManager).getInternalMutablePackageInfo(me.packageName).versionName = "1.1.0"
        click(R.id.rl_update1)
        waitFor("toast") { toastText() == "您已是最新版本" }
        // ShadowDialog is reset between tests, so null means that no dialog at all was shown in
        // this test.
        assertNull(ShadowDialog.getLatestDialog())
        // forced: no "later" button, and the dialog can't be cancelled
        val forced = XTNewVersionDialog(me, "1.1.0", "说明", server.baseUrl + "files/a.apk", "true")
        forced.show()
        assertEquals(View.GONE, forced.findViewById<View>(R.id.bt_noupdate).visibility)
        assertEquals("说明", forced.text(R.id.tv_new_description))
        assertTrue(forced.isShowing)
        forced.onBackPressed()
        assertTrue(forced.isShowing)
        // no external storage (Robolectric's default) and no installer: the buttons come back for a retry
        shadowOf(me.application).checkActivities(true)
        forced.click(R.id.bt_update)
        waitFor("install failed") { forced.findViewById<View>(R.id.ll_button).visibility == View.VISIBLE }
        // On failure the progress bar is hidden again and the buttons return, as the wait above
        // shows.
        assertEquals(View.GONE, forced.findViewById<View>(R.id.number_progress_bar).visibility)
    }

    @Test
    fun agreementRowsOpenWebPages() {
        // Each row maps to an MMKV key and a page title. The URL extra must equal the string
        // stored under that key.
        mapOf(R.id.rl_invite1 to ("user_agreement" to "用户协议"), R.id.rl_ys to ("privacy_agreement" to "隐私政策"),
            R.id.rl_sdk to ("sdk_list_agreement" to "第三方SDK列表"), R.id.rl_detailed to ("detailed_list_agreement" to "收集个人信息明示清单"))
            .forEach { (row, page) ->
                click(row)
                val next = shadowOf(me).nextStartedActivity
                assertEquals(XTWebActivity::class.java.name, next.component!!.className)
                assertEquals(page.second, next.getStringExtra(XTWebActivity.TITLE))
                assertEquals(SJMmkvUtil.getString(page.first), next.getStringExtra(XTWebActivity.URL))
            }
    }

    @Test
    fun aboutShowsNameAndVersion() {
        click(R.id.rl_gywm)
        val next = shadowOf(me).nextStartedActivity
        // Replaying the started intent builds the about screen the same way the settings row
        // would.
        val about = Robolectric.buildActivity(XTAboutUsActivity::class.java, next).setup().get()
        assertEquals(about.getString(R.string.app_name), about.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals("V 1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    /**
     * Consent is still set at 2.9 s and cleared by 3.1 s (2900 + 200 ms), so the withdrawal runs
     * as a delayed main-thread task of about 3 s. The same step turns push off and finishes the
     * screen.
     */
    private fun assertConsentWithdrawnAfter3s(toast: String) {
        assertEquals(toast, toastText())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(XTAgreeConfig.isAgree())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(XTAgreeConfig.isAgree())
        assertFalse(XTAConfig.getInstance().push)
        assertTrue(me.isFinishing)
    }

    @Test
    fun unregisterAsksTwiceThenWithdrawsConsent() {
        XTAgreeConfig.saveAgreement(true)
        click(R.id.rl_account_unregist)
        // The cast fails the test if the row opens any other dialog type.
        val first = ShadowDialog.getLatestDialog() as XTUnRegistAccountDialog
        assertEquals("注销账号", first.text(R.id.tv_title))
        first.click(R.id.tv_sure)
        val second = ShadowDialog.getLatestDialog() as XTUnRegistAccountDialog
        // Confirming the first dialog closes it and opens a new instance with a different title,
        // so there are two separate confirmations.
        assertTrue(first !== second && !first.isShowing)
        assertEquals("确认注销", second.text(R.id.tv_title))
        second.click(R.id.tv_sure)
        assertConsentWithdrawnAfter3s("已注销，3s后将自动退出应用")
        // With isAgree now false, a fresh splash start asks for the agreement again.
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() is XTAgreementDialog)
    }

    @Test
    fun revokeAgreementWithdrawsConsent() {
        XTAgreeConfig.saveAgreement(true)
        click(R.id.rl_delete_user)
        val d = ShadowDialog.getLatestDialog() as XTDeleteUserDialog
        assertEquals("撤销协议", d.text(R.id.tv_title))
        d.click(R.id.tv_sure)
        assertFalse(d.isShowing)
        assertConsentWithdrawnAfter3s("已撤销协议，3s后将自动退出应用")
    }
}
