/*
 * Checks that DownloadHelper fetches an audio file from the stub server that RingTestBase
 * provides, and reports each step to a listener. The listener turns every callback into a short
 * string in one shared list, and the tests poll that list with waitFor until "completed" shows up.
 * served() fetches the same URL directly, so the saved file can be compared byte for byte. id()
 * builds the key under which the test looks up the stored DownloadInfo record.
 */
package com.jp.powersave.perfects.download

import com.jp.powersave.perfects.ui.ring.RingTestBase
import com.jp.powersave.perfects.ui.ring.waitFor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest : RingTestBase() {
    private val url get() = server.baseUrl + "audio/600201.aac"
    /**
     * The list is synchronized because the test thread reads it while the download code is adding
     * events.
     */
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val listener = object : IDownloadTaskListener {
        override fun onAlreadyDownload() { events += "already" }
        override fun onPrepare(t: DownloadTask) { events += "prepare" }
        override fun onStart(t: DownloadTask) { events += "start" }
        // The percent is truncated to an Int, so 99.6 is recorded as "99%".
        override fun onDownloading(t: DownloadTask) { events += "${t.percent.toInt()}%" }
        override fun onPause(t: DownloadTask) { events += "pause" }
        override fun onCancel(t: DownloadTask) { events += "cancel" }
        override fun onCompleted(t: DownloadTask) { events += "completed" }
        override fun onError(t: DownloadTask, errorCode: Int) { events += "error $errorCode" }
    }

    private fun served() = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()
    private fun id() = MD5.md5(url + "com.rs.systembattery.bulter")

    @Test
    fun downloadsTheWholeFileThenReportsItAsAlreadyDownloaded() {
        DownloadHelper.downloadAudioUrl(url, listener)
        waitFor("completed") { "completed" in events }
        val file = File(DownloadHelper.getRingSavePath(url))
        assertArrayEquals(served(), file.readBytes())
        assertFalse(File(file.path + ".tmp").exists())
        assertEquals(listOf("prepare", "start"), events.take(2))
        // The last event is "completed", so the event just before it must be the final progress
        // report of 100%.
        assertEquals("100%", events[events.size - 2])
        val info = DownloadInfoDao(app).find(id())
        assertEquals(DownloadTask.STATUS_COMPLETED, info.downloadStatus)
        assertEquals(listOf(file.length(), file.length()), listOf(info.completedSize, info.totalSize))

        events.clear()
        DownloadHelper.downloadAudioUrl(url, listener)
        // For a finished file, the second request reports only "already", with no prepare or start
        // events.
        assertEquals(listOf("already"), events)
    }

    @Test
    fun resumesFromTheStoredSizeWithARangeRequest() {
        val file = File(DownloadHelper.getRingSavePath(url))
        file.parentFile!!.mkdirs()
        // The partial file holds 100 bytes of value 7, and the record says 100 bytes are done. The
        // final file must keep these bytes and then add the server's bytes from offset 100 onward.
        // A resume that started again from byte 0 would fail this check.
        File(file.path + ".tmp").writeBytes(ByteArray(100) { 7 })
        DownloadInfoDao(app).insert(DownloadInfo().apply {
            downloadId = id(); completedSize = 100; totalSize = served().size.toLong(); url = this@DownloadManagerTest.url
            saveDirPath = file.parent + "/"; fileName = file.name; downloadStatus = 4
        })
        DownloadHelper.downloadAudioUrl(url, listener)
        waitFor("completed") { "completed" in events }
        val whole = served()
        assertArrayEquals(ByteArray(100) { 7 } + whole.copyOfRange(100, whole.size), file.readBytes())
    }
}
