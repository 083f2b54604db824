package stubserver

import com.google.gson.Gson
import com.jp.powersave.perfects.apix.XTApiException
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.jp.powersave.perfects.bean.XTFeedbackBean
import com.jp.powersave.perfects.bean.XTUpdateInfoBean
import com.jp.powersave.perfects.bean.XTUpdateRequest
import com.jp.powersave.perfects.util.SJAppSizeUtils
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The app's own Retrofit clients against the stand-in server, with api.host pointing at it. */
@RunWith(RobolectricTestRunner::class)
class ApiStubServerTest {
    private val server = ApiStubServer.start().also { System.setProperty("api.host", it.baseUrl) }

    @After
    fun tearDown() {
        server.stop()
        System.setProperty("api.host", "http://127.0.0.1:1/")
        stopKoin()
    }

    private fun ring(vararg p: Pair<String, Any>) = hashMapOf<String, Any>("a" to "k", "ps" to 20, *p)

    @Test
    fun teasersPageByPageFortunePerSignAndMissingAppkey() = runBlocking {
        val jisu = XTRetrofitClient(2).service
        suspend fun teasers(page: Int, key: String = "k") = jisu.getGamesList(mapOf("appkey" to key, "pagenum" to page, "pagesize" to 5))
        val p1 = teasers(1).result.list!!
        val p2 = teasers(2).result.list!!
        assertEquals(5, p1.size)
        assertNotEquals(p1.map { it.content }, p2.map { it.content })
        assertTrue(teasers(3).result.list!!.size in 1..4)
        val aries = jisu.getAstroFortune(mapOf("appkey" to "k", "astroid" to 1))
        val libra = jisu.getAstroFortune(mapOf("appkey" to "k", "astroid" to 7))
        assertEquals("ok", aries.msg)
        assertNotEquals(aries.result!!.today!!.presummary, libra.result!!.today!!.presummary)
        assertNotEquals(aries.result!!.week!!.love, libra.result!!.week!!.love)
        // Without a key the answer's result is "", so parsing fails: the screens' catch takes it.
        assertTrue(runCatching { teasers(1, "") }.isFailure)
    }

    @Test
    fun ringColumnsPagesSearchFilesAndMissingKey() = runBlocking {
        val api = XTRetrofitClient(3).service
        val cols = api.getColumnSub(ring("id" to "324821", "px" to 0)).data!!.cols!!
        assertTrue(cols.any { it.name == "轮播图" })
        val id = cols.first { it.name != "轮播图" }.id!!
        val page0 = api.getColumnList(ring("id" to id, "px" to 0)).data!!
        val page1 = api.getColumnList(ring("id" to id, "px" to 1)).data!!
        assertEquals(20, page0.size)
        assertTrue(page1.size in 1..19 && page1.none { b -> page0.any { it.id == b.id } })
        val hits = api.getSearchLbList(ring("w" to "海", "px" to 0)).data!!
        assertTrue(hits.isNotEmpty() && hits.all { "海" in it.title || "海" in it.singer })
        assertNull(api.getSearchLbList(ring("w" to "无此铃声", "px" to 0)).data)
        assertTrue(api.getRmSearchList(ring()).data!!.isNotEmpty())
        assertNull(api.getRmSearchList(hashMapOf("tc" to "1")).data)
        val audio = OkHttpClient().newCall(Request.Builder().url(page0[0].audiourl).build()).execute()
        assertEquals(0xFF.toByte(), audio.body!!.bytes()[0])
    }

    @Test
    fun updateConfigByKeyAndFeedbackKept() = runBlocking {
        val api = XTRetrofitClient(1).service
        val req = XTUpdateRequest().apply { appSource = "wmdcgj"; configKey = "version_message_info" }
        val update = api.getUpdate(req).apiData()!!
        val info = Gson().fromJson(update.configValue, XTUpdateInfoBean::class.java)
        assertEquals(1, update.status)
        assertTrue(SJAppSizeUtils.isUpdata("1.0.0", info.versionId))
        assertTrue(info.downloadUrl!!.startsWith(server.baseUrl))
        req.configKey = "none"
        assertTrue(runCatching { api.getUpdate(req).apiData() }.exceptionOrNull() is XTApiException)
        api.getFeedResult(XTFeedbackBean("耗电太快", "qq")).apiData()
        assertTrue(server.feedbacks.single().contains("耗电太快"))
    }
}
