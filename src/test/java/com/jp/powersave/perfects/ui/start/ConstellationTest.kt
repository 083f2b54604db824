/*
 * Robolectric tests of the horoscope tab opened from MainActivity, run against a local stub API
 * server. Each test opens the tab and waits until the sign chosen by the "star_position"
 * preference is shown with its fortune text. It then compares the screen with what fortune()
 * fetches for that sign straight from the server. setUp points the app at the server through the
 * "api.host" system property and clears "appkey". tearDown stops the server and Koin so neither
 * carries into the next test. openTab must run before v and text, which read the fragment it
 * stores.
 */
package com.jp.powersave.perfects.ui.start

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.MainActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class ConstellationTest {
    /**
     * Started as each test instance is built; port 0 lets the server take any free port, which
     * baseUrl reports.
     */
    private val server = ApiStubServer.start(0)
    private lateinit var main: MainActivity
    private lateinit var frag: ConstellationFragmentHLWC

    @Before
    fun setUp() {
        System.setProperty("api.host", server.baseUrl)
        // Cleared so showsDefaultSignWithItsFortune can tell that loading the tab stored a key.
        SJMmkvUtil.set("appkey", "")
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun <T : View> v(id: Int): T = frag.requireView().findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()

    /** Opens the third tab of MainActivity and waits for the fortune of the sign named [name]. */
    private fun openTab(name: String) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_three).performClick()
        // Polls because the fragment gets its view only after the click's transaction and looper
        // work run.
        waitFor("tab") { main.supportFragmentManager.fragments.any { it is ConstellationFragmentHLWC && it.view != null } }
        frag = main.supportFragmentManager.fragments.first { it is ConstellationFragmentHLWC } as ConstellationFragmentHLWC
        waitForSign(name)
    }

    /**
     * The content must begin with the sign's own name, so text still left from the previous sign
     * does not pass.
     */
    private fun waitForSign(name: String) = waitFor(name) {
        text(R.id.star_sign_name) == name && text(R.id.star_sign_content).startsWith(name + "今日")
    }

    /**
     * Reference data fetched past the app with a plain OkHttp form post; astroid 1 matches the
     * sign shown for position 0.
     */
    private fun fortune(astroid: Int): AstroFortuneBean.Result {
        val body = FormBody.Builder().add("appkey", "k").add("astroid", "$astroid").build()
        val json = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "astro/fortune").post(body).build())
            .execute().body!!.string()
        return Gson().fromJson(json, AstroFortuneBean::class.java).result!!
    }

    @Test
    fun showsDefaultSignWithItsFortune() {
        // Position 0 shows the first sign, the same one position 1 shows in
        // everyPositionAsksForItsOwnSign.
        SJMmkvUtil.set("star_position", 0)
        openTab("白羊座")
        val today = fortune(1).today!!
        assertEquals("3.21-4.19", text(R.id.star_sign_time))
        assertTrue(v<View>(R.id.constellation_radio_one).isSelected)
        assertEquals("贵人星座\t\t" + today.star, text(R.id.ll_star_sign_5))
        assertEquals("幸运颜色\t\t" + today.color, text(R.id.ll_star_sign_6))
        assertEquals("幸运数字\t\t" + today.number, text(R.id.ll_star_sign_7))
        assertEquals(today.presummary, text(R.id.star_sign_content))
        assertTrue(SJMmkvUtil.getString("appkey").isNotEmpty())
    }

    @Test
    fun pickerSavesSignAndTabReloads() {
        openTab("白羊座")
        v<View>(R.id.tv_star_setting).performClick()
        // Takes the intent off the queue; Robolectric does not launch it, so the picker is built
        // from it by hand.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(QHStarSelectActivityHLWC::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(QHStarSelectActivityHLWC::class.java, started.intent).setup().get()
        val rcv = picker.findViewById<RecyclerView>(R.id.rcv_star)
        // Without a measure and layout the RecyclerView has no view holders, and the lookup below
        // would give null.
        rcv.measure(0, 0); rcv.layout(0, 0, 1080, 1920)
        assertEquals(12, rcv.adapter!!.itemCount)
        rcv.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // The picker stores the adapter position plus one: 3 becomes 4, and position 4 shows
        // names[3] of StarTools.getList().
        assertEquals(4, SJMmkvUtil.getInt("star_position"))
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Handing the picker's result to MainActivity makes the tab load the newly stored sign.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitForSign("金牛座")
        assertEquals("4.20-5.20", text(R.id.star_sign_time))
    }

    @Test
    fun everyPositionAsksForItsOwnSign() {
        openTab("白羊座")
        val names = StarTools.getList()!!.map { it.name!! }
        for (p in 1..12) {
            SJMmkvUtil.set("star_position", p)
            // Request code 999 and result code 0 (cancelled) still make the fragment reload, so
            // the test calls onActivityResult directly.
            frag.onActivityResult(999, 0, null)
            // Preference p shows names[p - 1], so 1 to 12 cover the whole list.
            waitForSign(names[p - 1])
        }
    }

    @Test
    fun eachPeriodTabReadsItsOwnPart() {
        openTab("白羊座")
        val f = fortune(1)
        // Clicks a period tab, then checks the ratings and health bar against day and the section
        // texts against p.
        fun check(tab: Int, day: AstroFortuneBean.Day, p: AstroFortuneBean.Period) {
            v<View>(tab).performClick()
            waitFor("tab") { v<View>(tab).isSelected }
            assertEquals(day.summary!!.toFloat(), v<RatingBar>(R.id.star_sign_rating_1).rating)
            assertEquals(day.love!!.toFloat(), v<RatingBar>(R.id.star_sign_rating_2).rating)
            assertEquals(day.money!!.toFloat(), v<RatingBar>(R.id.star_sign_rating_3).rating)
            assertEquals(day.career!!.toFloat(), v<RatingBar>(R.id.star_sign_rating_4).rating)
            assertEquals(day.health, v<ProgressBar>(R.id.star_sign_progress).progress)
            // A health of 4 gives 4 / 5.0 * 100 = 80.0, shown as "80.0%".
            assertEquals("${day.health!! / 5.0 * 100}%", text(R.id.star_sign_progress_num))
            // A missing or empty section must be hidden; any other must be shown with its text.
            listOf(p.job to (R.id.ll_employment_luck to R.id.tv_employment_luck), p.love to (R.id.ll_love_luck to R.id.tv_love_luck),
                p.money to (R.id.ll_fortune_luck to R.id.tv_fortune_luck), p.career to (R.id.ll_work_fortune to R.id.tv_work_fortune),
                p.health to (R.id.ll_healthy_fortune to R.id.tv_healthy_fortune)).forEach { (s, ids) ->
                assertEquals(if (s.isNullOrEmpty()) View.GONE else View.VISIBLE, v<View>(ids.first).visibility)
                if (!s.isNullOrEmpty()) assertEquals(s, text(ids.second))
            }
        }
        // The second tab pairs tomorrow's ratings and summary with the weekly sections.
        check(R.id.constellation_radio_two, f.tomorrow!!, f.week!!)
        assertEquals("贵人星座\t\t" + f.tomorrow!!.star, text(R.id.ll_star_sign_5))
        assertEquals(f.tomorrow!!.presummary, text(R.id.star_sign_content))
        // The later tabs keep today's ratings and switch only the sections: week, month, then
        // year.
        check(R.id.constellation_radio_three, f.today!!, f.week!!)
        check(R.id.constellation_radio_four, f.today!!, f.month!!)
        // The stub data has no monthly health text, so that row stays hidden.
        assertEquals(View.GONE, v<View>(R.id.ll_healthy_fortune).visibility)
        check(R.id.constellation_radio_five, f.today!!, f.year!!)
        assertEquals(View.GONE, v<View>(R.id.ll_employment_luck).visibility)
        // Returning to the first tab restores today's summary.
        check(R.id.constellation_radio_one, f.today!!, f.week!!)
        assertEquals(f.today!!.presummary, text(R.id.star_sign_content))
    }
}
