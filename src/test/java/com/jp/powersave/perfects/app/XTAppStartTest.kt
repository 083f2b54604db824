/*
 * Covers the splash screen's branches other than agreeing: declining, a start with consent already
 * stored, the privacy link in the agreement dialog, and the ongoing notification. launch stores
 * the consent flag first, checks that the launch intent points at SplashActivityZs, and builds
 * that activity up to resumed. nextStarted reads started activities from the application's shadow
 * rather than from one activity's, so starts made from the dialog are seen as well.
 */
package com.jp.powersave.perfects.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.config.XTAgreeConfig
import com.jp.powersave.perfects.service.XTFrontNotify
import com.jp.powersave.perfects.ui.MainActivity
import com.jp.powersave.perfects.ui.splash.SplashActivityZs
import com.jp.powersave.perfects.ui.splash.XTAgreementDialog
import com.jp.powersave.perfects.ui.web.XTWebActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Start path: decline, a later start, the agreement links, the resident notification (agreeing: AppStartTest). */
@RunWith(RobolectricTestRunner::class)
class XTAppStartTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Consent is saved before the activity is built, because the splash decides during creation
     * whether to show the dialog.
     */
    private fun launch(agreed: Boolean): SplashActivityZs {
        XTAgreeConfig.saveAgreement(agreed)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivityZs::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivityZs::class.java, intent).setup().get()
    }

    private fun nextStarted(): Intent? = shadowOf(app as android.app.Application).nextStartedActivity

    @Test
    fun declineClosesSplashWithoutConsent() {
        // Cancelling must finish the splash and leave consent off. Five seconds of looper time,
        // well past the start delay, must still start nothing.
        val splash = launch(false)
        (ShadowDialog.getLatestDialog() as XTAgreementDialog).findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(XTAgreeConfig.isAgree())
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertNull(nextStarted())
    }

    @Test
    fun laterStartSkipsDialog() {
        // With consent stored, no dialog appears, and four seconds of looper time are enough for
        // MainActivity to be started.
        launch(true)
        assertNull(ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun privacyLinkOpensStoredPageInWebView() {
        launch(false)
        val tv = (ShadowDialog.getLatestDialog() as XTAgreementDialog).findViewById<TextView>(R.id.tv_agreement)
        // The agreement text carries clickable spans. The first one opens XTWebActivity with the
        // privacy title, as the assertions below confirm.
        val spans = (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java)
        spans[0].onClick(tv)
        val intent = nextStarted()!!
        assertEquals(XTWebActivity::class.java.name, intent.component!!.className)
        // The web screen is built from the started intent. Its title and the last URL its WebView
        // loaded show that the link passed the stored privacy address through.
        val web = Robolectric.buildActivity(XTWebActivity::class.java, intent).setup().get()
        assertEquals("隐私协议", web.findViewById<TextView>(R.id.tv_web_title).text.toString())
        val url = SJMmkvUtil.getString("privacy_agreement")
        // The address is read from the store under privacy_agreement and must use https.
        assertTrue(url.startsWith("https://"))
        assertEquals(url, shadowOf(web.findViewById<android.webkit.WebView>(R.id.wv_web)).lastLoadedUrl)
    }

    @Test
    fun residentNotificationOpensApp() {
        // No activity is launched in this test, so finding the notification shows that application
        // start posts it.
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val n = shadowOf(nm).getNotification(XTFrontNotify.NOTIFY_ID)
        // An ongoing notification whose tap target is the splash activity, so opening the app from
        // it follows the same start path as the launcher.
        assertTrue(n.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(XTFrontNotify.CHANNEL_ID, n.channelId)
        val target = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivityZs::class.java.name, target.component!!.className)
    }
}
