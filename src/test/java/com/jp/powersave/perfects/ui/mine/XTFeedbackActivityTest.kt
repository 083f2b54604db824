/*
 * Drives the feedback screen against a local stub API server. One test reaches the screen from
 * settings, fills both fields, submits and checks what the server received. The other test submits
 * blank content and checks that it is refused. A server is started per test instance on port 0, so
 * it gets a free port. api.host must be set to the server's address before any activity that calls
 * the API is built.
 */
package com.jp.powersave.perfects.ui.mine

import android.view.View
import android.widget.EditText
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.start.toastText
import com.jp.powersave.perfects.ui.start.waitFor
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
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class XTFeedbackActivityTest {
    private val server = ApiStubServer.start(0)

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun feedbackFromSettingsIsSentAndToldSucceeded() {
        System.setProperty("api.host", server.baseUrl)
        val me = Robolectric.buildActivity(XTMeActivity::class.java).setup().get()
        me.findViewById<View>(R.id.rl_yjfk).performClick()
        // The intent that the settings row started is replayed to build the feedback activity, so
        // the screen gets exactly what the settings screen sent.
        val fb = Robolectric.buildActivity(XTFeedbackActivity::class.java, shadowOf(me).nextStartedActivity).setup().get()
        fb.findViewById<EditText>(R.id.et_content).setText("充电时耗电太快")
        fb.findViewById<EditText>(R.id.et_contact).setText("13800000000")
        fb.findViewById<View>(R.id.tv_submit).performClick()
        // The screen finishing is the sign that the submit round trip is done. The server's
        // recorded feedbacks are read only after this.
        waitFor("sent") { fb.isFinishing }
        // The server records one entry per submit, so the count of 1 also shows that the form was
        // sent only once.
        assertEquals(1, server.feedbacks.size)
        assertTrue(server.feedbacks[0].contains("充电时耗电太快") && server.feedbacks[0].contains("13800000000"))
        assertEquals("提交成功，感谢您的反馈", toastText())
    }

    @Test
    fun emptyFormIsRefused() {
        System.setProperty("api.host", server.baseUrl)
        val fb = Robolectric.buildActivity(XTFeedbackActivity::class.java).setup().get()
        // Content made only of spaces counts as empty: it gets the refusal toast, and nothing
        // reaches the server.
        fb.findViewById<EditText>(R.id.et_content).setText("   ")
        fb.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { true }
        assertEquals("请输入反馈内容", toastText())
        assertFalse(fb.isFinishing)
        assertTrue(server.feedbacks.isEmpty())
    }
}
